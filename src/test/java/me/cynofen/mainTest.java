/*
 * Runs the plugin end to end and checks what it prints. Each test calls run, which points the
 * update check at a local HTTP site through the cynofen.updateUrl property, feeds the given
 * console lines to Server.main through System.in, and returns everything printed to System.out. A
 * line such as "join NAME", "op NAME" or "NAME: /cmd" acts for a player, any other goes to the
 * console, and a Runnable in the list runs between two lines without adding input. The config file
 * on disk is shared state: it is deleted before each test, written by the plugin on enable, and
 * may be edited mid-run by change and then read again by a reload.
 */
package me.cynofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import updatesite.UpdateSite;

/** The plugin's jobs, run through the stand-in server that loads it from plugin.yml. */
public class mainTest {

	/**
	 * Relative to the working directory, matching the plugins/NAME/config.yml path that JavaPlugin
	 * derives from plugin.yml's name.
	 */
	static final Path CONFIG = Paths.get("plugins", "CynoFen", "config.yml");
	static HttpServer site;

	@Before
	public void removeConfig() throws IOException {
		// Each test starts without a config file, so the plugin writes its default one again; the
		// two runs within one test still share the file.
		Files.deleteIfExists(CONFIG);
	}

	/** Runs the server, the update site answering `newest` (null: silent till started), running each Runnable once the line before is done. */
	static String run(String newest, Object... lines) throws Exception {
		// With null the server is bound but never started, so requests to it wait unanswered until
		// a Runnable starts it; otherwise resource 61851 answers newest.
		site = newest == null ? HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0) : UpdateSite.start(0, "61851=" + newest);
		// Set before Server.main, so UpdateCheck reads this local address with the resource id
		// appended.
		System.setProperty("cynofen.updateUrl", "http://127.0.0.1:" + site.getAddress().getPort() + "/?resource=");
		Iterator<Object> items = Arrays.asList(lines).iterator();
		// SequenceInputStream asks for the next stream only once the current one is read to its
		// end, so each item is produced only after the server has read and dispatched the line
		// before.
		System.setIn(new SequenceInputStream(new Enumeration<InputStream>() {
			@Override
			public boolean hasMoreElements() {
				return items.hasNext();
			}

			@Override
			public InputStream nextElement() {
				Object line = items.next();
				if (line instanceof Runnable) {
					((Runnable) line).run();
				}
				// A Runnable adds an empty stream, so it adds no line of its own.
				return new ByteArrayInputStream(line instanceof Runnable ? new byte[0] : (line + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}));
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
		try {
			// Returns once the lines run out or a "stop" line arrives, and only after async and
			// delayed tasks have finished, so late messages are in the captured output.
			Server.main(new String[0]);
		} finally {
			System.setOut(out);
			// Stopped in finally, so the port is released even if Server.main throws.
			site.stop(0);
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	static Runnable change(String from, String to) {
		// Must run after the config file exists; otherwise readString throws and the exception
		// comes out as UncheckedIOException. The edit takes effect only after a "/cynofen reload".
		return () -> {
			try {
				Files.writeString(CONFIG, Files.readString(CONFIG).replace(from, to));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
	}

	static long count(String out, String line) {
		// Counts whole lines only, so a longer line that merely contains the text is not counted.
		return out.lines().filter(line::equals).count();
	}

	@Test
	public void enablingShowsTheVersionAndWritesTheConfig() throws Exception {
		assertTrue(run("1.0", "stop").contains("[CONSOLE] §cCynoFen has been enabled! Version: 1.0\n"));
		assertTrue(Files.exists(CONFIG));
	}

	@Test
	public void cynofenAloneShowsTheBannerWithTheVersion() throws Exception {
		assertTrue(run("1.0", "join Steve", "op Steve", "Steve: /cynofen").contains("[Steve] §e                              Version: §61.0"));
	}

	@Test
	public void clearPushesTheChatAwayThenSendsHeaderMessageAndFooterOrMessageAloneToEveryone() throws Exception {
		String out = run("1.0", "join Steve", "join Alex", "op Steve", "Steve: /cynofen clear",
				change("Header-Footer: true", "Header-Footer: false"), "Steve: /cynofen reload", "Steve: /cynofen clear");
		String alex = out.lines().filter(line -> line.startsWith("[Alex] ")).collect(Collectors.joining("\n"));
		String blank = "[Alex] \n".repeat(100);
		String rule = "[Alex] §7§m--------------------\n";
		String message = "[Alex] §6CynoFen> §aThe chat has been cleared by §eSteve§a.\n";
		// Alex, who is not an operator, still gets every broadcast: 100 empty lines, a rule, the
		// message, a rule and 100 more empty lines, then, once the header and footer are switched
		// off and reloaded, the message alone.
		assertTrue(alex.startsWith(blank + rule + message + rule + blank + message));
	}

	@Test
	public void reloadReadsTheFileAgain() throws Exception {
		String out = run("1.0", "join Steve", "op Steve",
				change("The chat has been cleared by", "Cleared by"), "Steve: /cynofen reload", "Steve: /cynofen clear");
		assertTrue(out.contains("[Steve] §6CynoFen> §aThe config has been reloaded.\n"));
		assertTrue(out.contains("[Steve] §6CynoFen> §aCleared by §eSteve§a.\n"));
	}

	@Test
	public void helpSendsEachLineOfTheList() throws Exception {
		String out = run("1.0", "join Steve", "op Steve", "Steve: /cynofen help");
		assertEquals(5, out.lines().filter(line -> line.startsWith("[Steve] §6CynoFen> §e/cynofen")).count());
	}

	@Test
	public void theConsoleAndPlayersWithoutThePermissionAreRefused() throws Exception {
		// "cynofen clear" has no "NAME: /" prefix, so it goes to the console, which is an operator
		// but is not a player.
		String out = run("1.0", "join Alex", "Alex: /cynofen clear", "cynofen clear");
		assertTrue(out.contains("[Alex] §6CynoFen> §cYou do not have permission to do that.\n"));
		assertTrue(out.contains("[CONSOLE] §6CynoFen> §cOnly players can use this command.\n"));
		assertFalse(out.contains("The chat has been cleared"));
	}

	@Test
	public void startUpShowsTheOlderVersionBannerOrUpToDate() throws Exception {
		// Newest 1.1 differs from the running version, so the older-version banner shows; 1.0
		// matches, so the up-to-date line shows.
		assertTrue(run("1.1", "stop").contains("[CONSOLE] §cYou are using an older version of CynoFen!\n"));
		assertTrue(run("1.0", "stop").contains("[CONSOLE] §6CynoFen> §aYou are using the newest version: 1.0\n"));
	}

	@Test
	public void joinShowsLookingForUpdatesThenTheResultThreeSecondsAfter() throws Exception {
		long start = System.nanoTime();
		String out = run("1.1", "join Steve");
		// With no "stop", run only returns after the delayed result has been sent, so the elapsed
		// time is at least the delay.
		assertTrue(System.nanoTime() - start >= 3_000_000_000L);
		int looking = out.indexOf("[Steve] §6CynoFen> §eLooking for updates..\n");
		assertTrue(looking >= 0 && looking < out.indexOf("[Steve] §cYou are using an older version of CynoFen!\n"));
	}

	@Test
	public void checkupdatesShowsTheResult() throws Exception {
		String out = run("1.0", "join Steve", "op Steve", "Steve: /cynofen checkupdates");
		// One line comes from the delayed check after the join and one from the command itself.
		assertEquals(2, count(out, "[Steve] §6CynoFen> §aYou are using the newest version: 1.0"));
	}

	@Test
	public void checkUpdatesFalseShowsCheckUpdateDisabledInstead() throws Exception {
		run("1.1", "stop");
		// The first run wrote the default config; this edit is made between the runs, so the
		// second run starts with update checks off.
		change("CheckUpdates: true", "CheckUpdates: false").run();
		String out = run("1.1", "join Steve", "op Steve", "Steve: /cynofen checkupdates");
		assertTrue(out.contains("[CONSOLE] §6CynoFen> §eUpdate checks are disabled.\n"));
		assertEquals(2, count(out, "[Steve] §6CynoFen> §eUpdate checks are disabled."));
	}

	@Test(timeout = 9000)
	public void aSilentUpdateSiteHoldsUpNothingAndItsFailureIsLogged() throws Exception {
		// The console's "cynofen" is refused at once while the update requests are still waiting;
		// only then does the Runnable start the site, which has no handler, so the pending checks
		// fail.
		String out = run(null, "join Steve", "op Steve", "Steve: /cynofen checkupdates", "cynofen", (Runnable) () -> site.start());
		assertTrue(out.contains("[CynoFen] Could not check for updates! Stacktrace:\n"));
		assertTrue(out.contains("[CynoFen] Could not check for updates!\n"));
		// The refusal is directly followed by a failure line, so nothing the players' commands
		// printed was held up until the site was started.
		assertTrue(out.contains("[CONSOLE] §6CynoFen> §cOnly players can use this command.\n[CynoFen] Could not check for updates!"));
	}
}
