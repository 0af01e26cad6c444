/* Stand-in for the Bukkit API's command sender, printing what it is sent as "[NAME] text"; an operator has every node. */
package org.bukkit.command;

public class CommandSender {

	private final String name;
	private boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String node) {
		// The node is ignored; Bukkit also checks permission defaults.
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
