/*
 * Sets up the plugin on enable. It builds the libs subfolder of the data folder and lists three
 * library jars in it. A background thread is started for each missing jar to extract it from the
 * plugin jar. A task run 200 ticks later checks that every jar is present, adds each to the system
 * class loader, and starts the periodic statistics upload only when a secret key is configured.
 * The block listener and the command executor are registered straight away. Helpers cover
 * downloading a file into a folder, integer checks, the chat prefix, the debug flag and reloading.
 */
package org.uk.dalvenix.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.uk.dalvenix.plugin.commands.MCSACommand;
import org.uk.dalvenix.plugin.events.BlockEvents;

public class Main extends JavaPlugin{
	public File pluginFolder = null,
				downloadFile = null,
				libFolder = null;
	public List<Boolean> exists = new ArrayList<Boolean>();
	public List<File> libs = new ArrayList<File>();
	public Server server = null;
	/**
	 * Set to this in onEnable so the anonymous Runnables below can refer to the plugin instance.
	 */
	public Main plugin = null;
	public PluginClassLoader loader = null;
	public String prefix = ChatColor.AQUA+"["+ChatColor.DARK_AQUA+"MCSA"+ChatColor.AQUA+"] "+ChatColor.GRAY;
	
	@Override
	public void onEnable(){
		final Logger log = getLogger();
		pluginFolder = getDataFolder();
		server = getServer();
		plugin = this;
		loader = (PluginClassLoader) getClassLoader();
		libFolder = new File(pluginFolder.getAbsolutePath()+"/libs");
		if(!pluginFolder.exists())
			pluginFolder.mkdir();
		List<String> files = new ArrayList<String>();
		files.add("httpcore-4.2.3.jar");
		files.add("httpclient-4.2.3.jar");
		files.add("commons-logging-1.1.1.jar");
		// Once the first pass creates the folder, later passes take the first branch. If a file of
		// that name exists instead, the plugin is disabled before any jar is extracted.
		for(String stringFile : files)
			if(libFolder.exists() && libFolder.isDirectory())
				libs.add(new File(libFolder.getAbsolutePath()+"/"+stringFile));
			else if(!libFolder.exists()){
				libFolder.mkdir();
				libs.add(new File(libFolder.getAbsolutePath()+"/"+stringFile));
			}else{
				getLogger().warning("/MCSA/"+libFolder.getName() + " already exists and isn't a directory.");
				Bukkit.getServer().getPluginManager().disablePlugin(plugin);
				return;
			}
		// Extract missing libraries from the plugin jar in the background
		for(final File lib : libs){
			// Only jars not already on disk are extracted, each on its own thread, so onEnable
			// returns without waiting for them.
			if(!lib.exists()){
				Runnable run = new Runnable(){
					public void run(){
						try {
							JarUtils.extractFromJar(lib.getName(), lib.getAbsolutePath());
							if(plugin.getConfig().getBoolean("settings.debug"))
								log.info("Extracted '"+lib.getName()+"' from plugin jar.");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				new Thread(run).start();
			}
		}
		// The 200-tick delay, about ten seconds at 20 ticks per second, is the only wait for the
		// extraction threads. A jar still missing by then disables the plugin.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
			@Override
			public void run() {
				try {
					// Jars checked before the first missing one have already been added to the
					// class path when the plugin is disabled.
					for(File lib : libs)
						if(!lib.exists()){
							getLogger().warning("Couldn't find lib: "+lib.getName());
							Bukkit.getServer().getPluginManager().disablePlugin(plugin);
							return;
						}else
							addClassPath(JarUtils.getJarUrl(lib));
					String key = plugin.getConfig().getString("settings.secret-key");
					// A key that is absent or exactly "none" skips the upload. Constructing
					// StatsUpdate is enough to start its repeating task.
					if(key != null && !"none".equals(key))
						new StatsUpdate(plugin);
					else{
						getLogger().warning("Please register an MCSA account and enter your secret key!");
						return;
					}
				} catch (IOException e) {
					return;
				}
			}
		}, 200);
		new BlockEvents(this);
		getCommand("mcsa").setExecutor(new MCSACommand(plugin));
	}

	@Override
	public void onDisable(){
		// This also stops the repeating upload task that StatsUpdate registers under this plugin.
		getServer().getScheduler().cancelTasks(this);
	}

	// Adds the given jar URL to the system class loader via reflection
	private void addClassPath(URL url) throws IOException {
		URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class<URLClassLoader> sysclass = URLClassLoader.class;
		try {
			// addURL is protected on URLClassLoader, so it is reached by reflection with
			// setAccessible. Any Throwable becomes an IOException for the caller.
			Method method = sysclass.getDeclaredMethod("addURL", URL.class);
			method.setAccessible(true);
			method.invoke(sysloader, url);
		} catch (Throwable t) { t.printStackTrace();
			throw new IOException("Error adding "+url+" to system classloader");
		}
	}
	/**
	 * If the folder is missing, it is created and the method calls itself once, and that second
	 * call takes the existing-folder branch. A folder path that points at a plain file disables
	 * the plugin instead.
	 */
	public void downloadFile(String file, File folder) throws IOException{
		Logger log = this.getLogger();
		if(folder.exists()){
			if(!folder.isDirectory()){
				log.severe("Could not download '"+file+"' as '"+folder.getName()+"' does not exist!");
				this.getPluginLoader().disablePlugin(this);
				return;
			}else{
				final URL url = new URL("http://mcsa.example/sources/"+file);
				final InputStream inStream = url.openStream();
				final BufferedInputStream bufIn = new BufferedInputStream(inStream);
				final File fileWrite = new File(folder.getAbsolutePath()+"/"+file);
				final OutputStream out = new FileOutputStream(fileWrite);
				final BufferedOutputStream bufOut = new BufferedOutputStream(out);
				final byte[] buffer = new byte[1024];
				int nRead;
				try {
					// read returns -1 at end of stream, which ends the 1024-byte copy loop.
					while ((nRead = bufIn.read(buffer, 0, buffer.length)) > 0)
						bufOut.write(buffer, 0, nRead);
					bufOut.flush();
				} finally {
					out.close();
					inStream.close();
				}
				log.info("Downloaded '"+file+"'");
			}
		}else{
			if(!folder.mkdir())
				throw new IOException("Could not create '"+folder.getName()+"' Folder.");
			log.warning("Could not find '"+folder.getName()+"' Folder... Creating it for you.");
			downloadFile(file, folder);
		}
	}
	/**
	 * Examples: "42" and "-7" give true; "1.5", "" and "2147483648", which overflows int, give
	 * false. A null argument also gives false, because parseInt throws NumberFormatException for
	 * it.
	 */
	public boolean isInteger(String s){
		try{
			Integer.parseInt(s);
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}
	public String getPrefix(){
		return prefix;
	}
	/**
	 * This reads the config on every call, so a changed and reloaded setting takes effect without
	 * a restart.
	 */
	public boolean isDebug(){
		return this.getConfig().getBoolean("settings.debug");
	}
	/**
	 * Disabling first runs onDisable, which cancels scheduled tasks; enabling then runs onEnable
	 * again from the start.
	 */
	public void reload(){
		Bukkit.getServer().getPluginManager().disablePlugin(this);
		Bukkit.getServer().getPluginManager().enablePlugin(this);				
	}
}
