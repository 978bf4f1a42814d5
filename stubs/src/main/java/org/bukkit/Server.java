package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server: loads and enables the jars in plugins/, ticks the scheduler 20 times a second and
 * runs console lines: a plug-in command (as the operator console), "break <player> <typeId>",
 * "place <player> <typeId>" and "stop".
 */
public class Server {
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender(true);

	public Server() {
		// Each new Server overwrites the static one that Bukkit.getServer returns; the real
		// Bukkit.setServer throws once a server is set.
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void loadPlugins(File folder) throws Exception {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
			pluginManager.loadPlugin(jar);
		for (JavaPlugin plugin : pluginManager.getPlugins())
			pluginManager.enablePlugin(plugin);
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			Command command = plugin.getCommand(words[0]);
			// A disabled plug-in's command falls through to 'Unknown command.' here; the real
			// PluginCommand throws a CommandException for it.
			if (command != null && plugin.isEnabled())
				return command.execute(sender, Arrays.copyOfRange(words, 1, words.length));
		}
		sender.sendMessage("Unknown command.");
		return false;
	}

	/** Runs one console line; false after "stop", which disables the plug-ins. */
	public boolean dispatch(String line) {
		String[] words = line.trim().split(" +");
		if (words.length == 3 && (words[0].equals("break") || words[0].equals("place"))) {
			Block block = new Block(Integer.parseInt(words[2]));
			Player player = new Player(words[1]);
			pluginManager.callEvent(words[0].equals("break") ? new BlockBreakEvent(block, player) : new BlockPlaceEvent(block, player));
		} else if (words[0].equals("stop")) {
			for (JavaPlugin plugin : pluginManager.getPlugins())
				pluginManager.disablePlugin(plugin);
			return false;
		} else
			dispatchCommand(console, line);
		return true;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.loadPlugins(new File("plugins"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line; (line = lines.poll()) != null;)
				if (!line.isBlank() && !server.dispatch(line))
					return;
			server.scheduler.tick();
			Thread.sleep(50);
		}
	}
}
