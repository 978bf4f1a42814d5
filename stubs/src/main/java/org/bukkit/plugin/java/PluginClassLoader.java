package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the class loader of one plug-in jar: makes the main class that its plugin.yml names, and looks for
 * classes and resources in its own jar before its parent, the system class loader.
 */
public class PluginClassLoader extends URLClassLoader {
	private final JavaPlugin plugin;

	public PluginClassLoader(File jar, Server server) throws Exception {
		super(new URL[] { jar.toURI().toURL() }, ClassLoader.getSystemClassLoader());
		Map<String, Object> description = new Yaml().load(getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(server, description, new File(jar.getParentFile(), (String) description.get("name")), this);
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> found = findLoadedClass(name);
			if (found != null)
				return found;
			try {
				return findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
	}

	@Override
	public URL getResource(String name) {
		URL url = findResource(name);
		return url != null ? url : super.getResource(name);
	}
}
