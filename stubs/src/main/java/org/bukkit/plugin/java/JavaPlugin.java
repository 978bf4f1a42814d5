package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the base class of plug-ins: its server, folder, logger, commands and config.yml.
 */
public abstract class JavaPlugin {
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private Server server;
	private File dataFolder;
	private ClassLoader classLoader;
	private Logger logger;
	private ConfigurationSection config;
	private boolean enabled;

	final void init(Server server, Map<String, Object> description, File dataFolder, ClassLoader classLoader) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
		if (description.get("commands") instanceof Map)
			for (Object name : ((Map<?, ?>) description.get("commands")).keySet())
				commands.put(name.toString(), new Command(name.toString()));
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		// Records print to System.out as '[LEVEL] [name] message'; Bukkit's PluginLogger passes
		// them to the server's logger instead.
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] [" + description.get("name") + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Server getServer() {
		return server;
	}

	/**
	 * Gives the PluginManager here; Bukkit's getPluginLoader gives the PluginLoader, a different
	 * type.
	 */
	public PluginManager getPluginLoader() {
		return server.getPluginManager();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	protected final ClassLoader getClassLoader() {
		return classLoader;
	}

	public Logger getLogger() {
		return logger;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public synchronized ConfigurationSection getConfig() {
		if (config == null)
			try {
				File file = new File(dataFolder, "config.yml");
				ConfigurationSection defaults = new ConfigurationSection(classLoader.getResourceAsStream("config.yml"), null);
				config = new ConfigurationSection(file.exists() ? new FileInputStream(file) : classLoader.getResourceAsStream("config.yml"), defaults);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot load config.yml", e);
			}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}
}
