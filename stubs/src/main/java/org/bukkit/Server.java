/* Stand-in for a Minecraft server, with its plugin manager and scheduler; main runs the console lines of README.md. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final CommandSender console = new CommandSender("CONSOLE", true);
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
		Server server = new Server();
		Bukkit.server = server;
		PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		server.plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
		server.plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.dispatch(line.trim());
		}
		ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
		server.scheduler.shutdown();
		server.scheduler.awaitTermination(1, TimeUnit.MINUTES);
	}

	private void dispatch(String line) throws Exception {
		int colon = line.indexOf(": /");
		if (line.startsWith("join ")) {
			players.put(line.substring(5), new Player(line.substring(5)));
			callEvent(new PlayerJoinEvent(players.get(line.substring(5))));
		} else if (line.startsWith("op ") && players.containsKey(line.substring(3))) {
			players.get(line.substring(3)).setOp(true);
		} else if (colon > 0 && players.containsKey(line.substring(0, colon))) {
			command(players.get(line.substring(0, colon)), line.substring(colon + 3));
		} else {
			command(console, line);
		}
	}

	/** Hands the command to the plugin as the command that its plugin.yml declares. */
	private void command(CommandSender sender, String text) {
		String[] words = text.trim().split("\\s+");
		for (Object name : ((Map<?, ?>) plugin.getDescription().get("commands")).keySet()) {
			if (name.toString().equalsIgnoreCase(words[0])) {
				plugin.onCommand(sender, new Command(name.toString()), words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command: " + words[0]);
	}

	private void callEvent(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	/**
	 * Returns the server itself, unlike Bukkit, which returns a separate PluginManager.
	 */
	public Server getPluginManager() {
		return this;
	}

	/**
	 * Ignores the plugin argument; Bukkit registers the listener under that plugin and throws if
	 * the plugin is not enabled.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public Server getScheduler() {
		return this;
	}

	/** Runs the task once after the given ticks, a tick being 50 ms. */
	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long ticks) {
		// Runs the task on this class's own scheduler thread and returns nothing, unlike Bukkit,
		// which runs it on the main server thread and returns a task id.
		scheduler.schedule(task, ticks * 50, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns nothing, unlike Bukkit, which returns a BukkitTask.
	 */
	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		ForkJoinPool.commonPool().execute(task);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** Sends the message to every online player and to the console. */
	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}
}
