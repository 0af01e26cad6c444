/* Stand-in for the Bukkit API's plugin: the members called through this type. */
package org.bukkit.plugin;

public interface Plugin {

	void saveDefaultConfig();

	void reloadConfig();
}
