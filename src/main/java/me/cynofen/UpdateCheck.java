package me.cynofen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the plugin site's update endpoint for the newest version of a resource. The address, to
 * which the resource id is appended, is the system property cynofen.updateUrl.
 */
public class UpdateCheck {
	
	private JavaPlugin plugin;
	private int resourceId;
	
	public UpdateCheck(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}
	
	/** True when the newest version differs from the running one; a failure is thrown to the caller. */
	public boolean checkForUpdates() throws Exception {
		// The resource id is appended as is, so the property must end where the id goes, as the
		// default does with "resource=".
		URL url = new URL(System.getProperty("cynofen.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			// Only the first line counts, and an empty body gives null and so a
			// NullPointerException. Any difference, even a newer local version, counts as an
			// update.
			return !reader.readLine().equals(plugin.getDescription().getVersion());
		}
	}
}
