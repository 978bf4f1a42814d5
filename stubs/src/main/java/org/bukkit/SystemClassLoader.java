package org.bukkit;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Stand-in for the system class loader of the old JVMs that servers ran on, which was a URLClassLoader.
 * Started with -Djava.system.class.loader=org.bukkit.SystemClassLoader.
 */
public class SystemClassLoader extends URLClassLoader {
	static {
		registerAsParallelCapable();
	}

	public SystemClassLoader(ClassLoader parent) {
		// getURLs() starts empty here, unlike the old loader, which listed the class path.
		super(new URL[0], parent);
	}
}
