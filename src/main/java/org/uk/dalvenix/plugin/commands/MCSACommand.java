/*
 * Handles an operator command with three settings: "debug" flips settings.debug, "secret <key>"
 * stores settings.secret-key, and "delay <seconds>" stores settings.delay. Each change is saved to
 * the plugin config. Secret and delay changes also call the plugin's reload after saving.
 * Non-operators, calls with no arguments and unknown forms get no reply, and the method returns
 * true on every path.
 */
package org.uk.dalvenix.plugin.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.uk.dalvenix.plugin.Main;

/**
 * Operator command for the secret key, debug mode and delay settings.
 *
 */
public class MCSACommand implements CommandExecutor {

	public Main plugin;

	public MCSACommand(Main main) {
		plugin = main;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String cmdl, String[] args) {
		if (sender.isOp() && !(args.length == 0)) {
			if (args.length == 1) {
				
				if (!args[0].equalsIgnoreCase("secret")) {
					
					if (args[0].equalsIgnoreCase("debug")) {
						boolean debug = plugin.getConfig().getBoolean("settings.debug");
						
						// This holds the new value for the message. If debug was false it stays
						// "true", and if it was true it becomes "false", matching the negated
						// value written below.
						String change = "true";
						if (debug) {
							change = "false";
						}
						
						plugin.getConfig().set("settings.debug", !debug);
						sender.sendMessage(plugin.getPrefix() + "Debug mode has been set to '" + change + "'.");
						plugin.saveConfig();
						
					} else if (args[0].equalsIgnoreCase("delay")) {
						
					}
					
				}
				
			} else if (args.length == 2) {
				
				if (args[0].equalsIgnoreCase("secret")) {
					plugin.getConfig().set("settings.secret-key", args[1]);
					plugin.saveConfig();
					sender.sendMessage(plugin.getPrefix() + "Your secret key has been changed!");
					
					plugin.reload();
					
					return true;
				} else if (args[0].equalsIgnoreCase("delay")) {
					// isInteger guards parseInt, so "30" stores 30 while "abc" gets the red
					// message instead of throwing a NumberFormatException.
					if (!plugin.isInteger(args[1])) {
						sender.sendMessage(plugin.getPrefix() + ChatColor.RED + "You need to enter a number value in seconds.");
					} else {
						plugin.getConfig().set("settings.delay", Integer.parseInt(args[1]));
						plugin.saveConfig();
						sender.sendMessage(plugin.getPrefix() + "The delay has been set to '" + args[1] + "' seconds.");
						
						plugin.reload();
					}
				}
				
			}
			
		}
		
		
		return true;
	}
}
