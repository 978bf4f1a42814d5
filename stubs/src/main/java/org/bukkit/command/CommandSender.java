package org.bukkit.command;

/**
 * Stand-in for who runs a command; the server's console is an operator. Messages print one to a line.
 */
public class CommandSender {
	private final boolean op;

	public CommandSender(boolean op) {
		this.op = op;
	}

	public boolean isOp() {
		return op;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}
}
