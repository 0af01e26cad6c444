/*
 * A Bukkit plugin that clears chat for everyone, shows an info screen and a help list, reloads its
 * config and reports whether a newer release exists. Nearly all player-facing text comes from
 * config.yml keys, with & turned into the section-sign colour marker and %prefix% swapped for the
 * translated Prefix value. The update check runs through UpdateCheck on an async scheduler task at
 * enable, on each join and on the checkupdates subcommand. The join and subcommand paths hand the
 * result back to the main thread with delayed sync tasks before messaging the player. onEnable
 * sets the static plugin reference and writes the default config that the later handlers read.
 */
package me.cynofen;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin entry point and its own event listener, registered against itself in
 * onEnable.
 */
public class main extends JavaPlugin implements Listener {
	
	
	
	FileConfiguration config;
	File cfile;
	
	/**
	 * Set to this instance in onEnable and passed as the owning plugin to every scheduler call and
	 * to the reload path; it stays null until enable runs.
	 */
	public static Plugin plugin;

	@SuppressWarnings("deprecation")
	public void onEnable(){
		plugin = this;
		// Writes the bundled config.yml to the data folder only when none exists yet, so the
		// getBoolean and getString reads below find their keys on a first start.
		saveDefaultConfig();
		// Registering this instance is what lets onPlayerJoin receive join events; without it no
		// join-time update notices are sent.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		getServer().getConsoleSender().sendMessage(ChatColor.RED + "CynoFen has been enabled! Version: " + this.getDescription().getVersion());
		// The update lookup is moved onto an async task so server startup does not wait on it; any
		// exception it throws is logged with its stack trace instead of stopping enable.
		if(getConfig().getBoolean("CheckUpdates") == true){
			UpdateCheck updater = new UpdateCheck(this, 61851);
			Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
				try {
					if (updater.checkForUpdates()) {
						getServer().getConsoleSender().sendMessage(ChatColor.RED + ""+ ChatColor.STRIKETHROUGH +"=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-=-=-=");
						getServer().getConsoleSender().sendMessage(ChatColor.RED + "You are using an older version of CynoFen!");
						getServer().getConsoleSender().sendMessage(ChatColor.RED + "Download the newest version!");
						getServer().getConsoleSender().sendMessage(ChatColor.RED + "Your version: " + getDescription().getVersion());
						getServer().getConsoleSender().sendMessage(ChatColor.RED + ""+ ChatColor.STRIKETHROUGH +"=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-=-=-=");
					} else {
						// translateAlternateColorCodes converts only & pairs that form a colour
						// code, while the replace on the message converts every &; a prefix of
						// &a[X] becomes §a[X].
						String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));		        
						getServer().getConsoleSender().sendMessage(getConfig().getString("UpToDate").replace("&","§").replace("%prefix%", prefix) + " " + getDescription().getVersion());
					}
				} catch (Exception e) {
					this.getLogger().info("Could not check for updates! Stacktrace:");
					e.printStackTrace();
				}
			});
		}  
		// Read again rather than using else; since getBoolean yields true or false, exactly one of
		// the two branches runs.
		if(this.getConfig().getBoolean("CheckUpdates") == false){
			String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));		        
			getServer().getConsoleSender().sendMessage(getConfig().getString("CheckUpdateDisabled").replace("&","§").replace("%prefix%", prefix));    	  
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		// Captured as final so the anonymous runnables and the lambda below can message the same
		// player after the event returns.
		final Player oyuncu = event.getPlayer();
		if(getConfig().getBoolean("CheckUpdates") == false){
			String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));		        
			oyuncu.sendMessage(getConfig().getString("CheckUpdateDisabled").replace("&","§").replace("%prefix%", prefix));  
		}
		if(getConfig().getBoolean("CheckUpdates") == true){
			UpdateCheck updater = new UpdateCheck(this, 61851);  
			// The 20-tick delay, one second at the normal tick rate, shows the looking-for-updates
			// notice after the join messages rather than among them.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				@Override
				public void run() {
					oyuncu.sendMessage(ChatColor.GOLD + "CynoFen> " + ChatColor.YELLOW + "Looking for updates..");
				}
			}, 20L);
			Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
				try {
					// checkForUpdates runs off the server thread, and only its outcome is delayed.
					if (updater.checkForUpdates()) {
						// Result messages wait 60 ticks on the main thread, so they arrive after
						// the 20-tick notice even when the async check returns at once.
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							@Override
							public void run() {
								oyuncu.sendMessage(ChatColor.RED + ""+ ChatColor.STRIKETHROUGH +"=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-=-=-=");
								oyuncu.sendMessage(ChatColor.RED + "You are using an older version of CynoFen!");
								oyuncu.sendMessage(ChatColor.RED + "Please use the newest version!");
								oyuncu.sendMessage(ChatColor.RED + "Your version: " + getDescription().getVersion());
								oyuncu.sendMessage(ChatColor.RED + ""+ ChatColor.STRIKETHROUGH +"=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-=-=-=");

							}
						}, 60L);
					} else {
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							@Override
							public void run() {
								String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix")); 
								oyuncu.sendMessage(getConfig().getString("UpToDate").replace("&","§").replace("%prefix%", prefix) + " " + getDescription().getVersion());
							}
						}, 60L);
					}
				} catch (Exception e) {
					// The failure text comes from CheckUpdateError and goes to the server log, not
					// to the joining player.
					this.getLogger().info(getConfig().getString("CheckUpdateError"));
					e.printStackTrace();
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	public boolean onCommand(final CommandSender sender, Command cmd, String label, final String[] args){
		// Runs before the command-name test, so any non-player sender routed here gets the Console
		// message and true, which suppresses Bukkit's usage line.
		if(!(sender instanceof Player)){
			String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));
			sender.sendMessage(getConfig().getString("Console").replace("&","§").replace("%prefix%", prefix));
			return true;
		}
		final Player oyuncu = (Player) sender;
		// Returning false here makes Bukkit print the usage for a command name this plugin does
		// not handle.
		if(!cmd.getName().equalsIgnoreCase("cynofen")){return false;}
		// The permission node itself is read from config, so changing Permission and reloading
		// changes who may use the bare command and every subcommand.
		if (!(sender.hasPermission(getConfig().getString("Permission")))){
			String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));
			sender.sendMessage(getConfig().getString("PermissionMessage").replace("&", "§").replace("%prefix%", prefix));
			return true;
		}
		if (args.length == 0) {
			oyuncu.sendMessage(ChatColor.GREEN + "" + ChatColor.STRIKETHROUGH + "-----------------------------------------------------");
			oyuncu.sendMessage(ChatColor.GOLD + "                                 CynoFen                         ");
			oyuncu.sendMessage(ChatColor.YELLOW + "         Excellent chat clear plugin with many features!     ");
			oyuncu.sendMessage(ChatColor.DARK_GRAY + "");
			oyuncu.sendMessage(ChatColor.YELLOW + "                              Version: " + ChatColor.GOLD + this.getDescription().getVersion() + "                     ");
			oyuncu.sendMessage(ChatColor.GREEN + "");
			oyuncu.sendMessage(ChatColor.YELLOW + "                             Author: " + ChatColor.GOLD + "ExampleDev" + "                     ");
			oyuncu.sendMessage(ChatColor.GREEN + "");
			oyuncu.sendMessage(ChatColor.YELLOW + "      Use " + ChatColor.GOLD + "/cynofen help " + ChatColor.YELLOW + "to see commands/informations");
			oyuncu.sendMessage(ChatColor.GREEN + "" + ChatColor.STRIKETHROUGH + "-----------------------------------------------------");
			return true;
		}
		if(args.length == 1){
			if(args[0].equalsIgnoreCase("clear")){
				String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));
				if (sender instanceof Player) {
					if (!sender.hasPermission(getConfig().getString("Permission").replace("&","§").replace("%prefix%", prefix))) {
						sender.sendMessage(getConfig().getString("PermissionMessage").replace("&","§").replace("%prefix%", prefix));
						return true;
					}
				}
				// push the existing chat out of view
				for(int i=0; i < 100; i++) Bukkit.broadcastMessage("");		
				// Header and Footer only get & converted; %player% and %prefix% are filled in the
				// Message line alone, so a Message of "%prefix% cleared by %player%" sent by
				// Player1 gives the prefix then "cleared by Player1".
				if(getConfig().getBoolean("Header-Footer") == true){
					Bukkit.broadcastMessage(getConfig().getString("Header").replace("&","§"));
					Bukkit.broadcastMessage(getConfig().getString("Message").replace("&","§").replace("%player%", oyuncu.getName()).replace("%prefix%", prefix));
					Bukkit.broadcastMessage(getConfig().getString("Footer").replace("&","§"));
				}
				if(getConfig().getBoolean("Header-Footer") == false){
					Bukkit.broadcastMessage(getConfig().getString("Message").replace("&","§").replace("%player%", oyuncu.getName()).replace("%prefix%", prefix));
				}
				return true;
			}
			if(args.length == 1){
				if(args[0].equalsIgnoreCase("reload")){
					String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));
					// prefix was built before this reload, so the Reload message still carries the
					// previous Prefix while its own text comes from the reloaded config;
					// saveDefaultConfig recreates config.yml only if the file was deleted.
					plugin.reloadConfig();
					plugin.saveDefaultConfig();
					oyuncu.sendMessage(getConfig().getString("Reload").replace("&","§").replace("%prefix%", prefix));	
					return true;
				}
				if(args[0].equalsIgnoreCase("checkupdates")){
					if(getConfig().getBoolean("CheckUpdates") == false){
						String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));		        
						oyuncu.sendMessage(getConfig().getString("CheckUpdateDisabled").replace("&","§").replace("%prefix%", prefix)); 
					}
					// Mirrors the join-time flow: the notice appears after 20 ticks and the
					// outcome after 60, both on the main thread, while the lookup itself stays
					// async.
					if(getConfig().getBoolean("CheckUpdates") == true){
						UpdateCheck updater = new UpdateCheck(this, 61851);  
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							@Override
							public void run() {
								oyuncu.sendMessage(ChatColor.GOLD + "CynoFen> " + ChatColor.YELLOW + "Looking for updates..");
							}
						}, 20L);
						Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
							try {
								if (updater.checkForUpdates()) {
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
										@Override
										public void run() {
											oyuncu.sendMessage(ChatColor.RED + ""+ ChatColor.STRIKETHROUGH +"=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-=-=-=");
											oyuncu.sendMessage(ChatColor.RED + "You are using an older version of CynoFen!");
											oyuncu.sendMessage(ChatColor.RED + "Please use the newest version!");
											oyuncu.sendMessage(ChatColor.RED + "Your version: " + getDescription().getVersion());
											oyuncu.sendMessage(ChatColor.RED + ""+ ChatColor.STRIKETHROUGH +"=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-=-=-=");

										}
									}, 60L);
								} else {
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
										@Override
										public void run() {
											String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix")); 
											oyuncu.sendMessage(getConfig().getString("UpToDate").replace("&","§").replace("%prefix%", prefix) + " " + getDescription().getVersion());
										}
									}, 60L);
								}
							} catch (Exception e) {
								this.getLogger().info(getConfig().getString("CheckUpdateError"));
								e.printStackTrace();
							}
						});
					}
					return true;
				}
			}
		}
		// Reached for any other arguments; with two or more only "help" is tested. Other paths
		// return false, so Bukkit prints the usage.
		if(args[0].equalsIgnoreCase("help")){
			String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Prefix"));
			// Each entry of the Commands.Help list is sent as its own line; an empty list sends
			// nothing yet the command still returns true.
			for (String msg : getConfig().getStringList("Commands.Help")) {
				oyuncu.sendMessage(msg.replace("&","§").replace("%prefix%", prefix));
			}
			return true;
		}
		return false;
	}
}
