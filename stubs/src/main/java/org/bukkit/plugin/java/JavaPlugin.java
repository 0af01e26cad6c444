/* Stand-in for the Bukkit API's plugin base class; its config is plugins/NAME/config.yml, its log lines "[NAME] text". */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private final PluginDescriptionFile description = new PluginDescriptionFile(getResource("plugin.yml"));
	private final File configFile = new File(new File("plugins", description.getName()), "config.yml");
	private FileConfiguration config;
	private final Logger logger = new Logger(null, null) {
		@Override
		public void info(String message) {
			System.out.println("[" + description.getName() + "] " + message);
		}
	};

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Copies the plugin's config.yml to its data folder unless a file is there already. */
	@Override
	public void saveDefaultConfig() {
		if (configFile.exists()) {
			return;
		}
		configFile.getParentFile().mkdirs();
		try (InputStream in = getResource("config.yml")) {
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads the config file again; while there is none, the plugin's own config.yml. */
	@Override
	public void reloadConfig() {
		try {
			// A broken YAML file throws here, whereas Bukkit logs the error and gives an empty
			// config.
			config = new FileConfiguration(configFile.exists() ? new FileInputStream(configFile) : getResource("config.yml"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}
}
