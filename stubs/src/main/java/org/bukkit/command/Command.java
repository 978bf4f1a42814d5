package org.bukkit.command;

/**
 * Stand-in for a command that a plug-in declares in its plugin.yml.
 */
public class Command {
	private final String name;
	private CommandExecutor executor;

	public Command(String name) {
		this.name = name;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String[] args) {
		// With no executor set this gives false; Bukkit's PluginCommand falls back to the
		// plug-in's onCommand.
		return executor != null && executor.onCommand(sender, this, name, args);
	}
}
