package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

/**
 * Stand-in for the server's plug-in manager: loads, enables and disables plug-ins and passes events to their listeners.
 */
public class PluginManager {
	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<Listener, JavaPlugin>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public JavaPlugin loadPlugin(File jar) throws Exception {
		JavaPlugin plugin = new PluginClassLoader(jar, server).getPlugin();
		plugins.add(plugin);
		return plugin;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	public void enablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled())
			return;
		plugin.setEnabled(true);
		try {
			plugin.onEnable();
		} catch (RuntimeException e) {
			plugin.getLogger().severe("Error occurred while enabling: " + e);
			disablePlugin(plugin);
		}
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (!plugin.isEnabled())
			return;
		plugin.setEnabled(false);
		plugin.onDisable();
		server.getScheduler().cancelTasks(plugin);
		listeners.values().removeIf(owner -> owner == plugin);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	/**
	 * Handlers run in listener registration order with priority ignored, where Bukkit runs them
	 * from LOWEST to MONITOR; only public methods are found here.
	 */
	public void callEvent(Object event) {
		for (Listener listener : new ArrayList<Listener>(listeners.keySet()))
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
					try {
						method.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						e.printStackTrace();
					}
	}
}
