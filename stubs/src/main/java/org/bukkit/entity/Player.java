/* Stand-in for the Bukkit API's player: a command sender that is not an operator until made one. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	public Player(String name) {
		super(name, false);
	}
}
