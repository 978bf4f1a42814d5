/*
 * Uploads block place and break counts kept in the plugin config, then zeroes them. The
 * constructor registers a repeating synchronous task. Each tick of that task starts a new thread
 * that locks the plugin instance and calls postData. That path reads server-wide counts under
 * stats.blocks.<type> as "id:qty" strings and per-player counts under
 * playerstats.<player>.blocks.<type> as "player:id:qty" strings. It posts each non-zero count
 * through DataPOST, then sets every counted entry to 0 and saves the config.
 */
package org.uk.dalvenix.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.uk.dalvenix.plugin.http.DataPOST;

public class StatsUpdate {
	public Main plugin;
	
	public StatsUpdate(Main plugin){
		this.plugin = plugin;
		// Field initializers run before the constructor body, so the run field is already set when
		// run() schedules it.
		this.run();
	}
	public Runnable run = new Runnable(){

		@Override
		public void run() {
			Runnable threaded = new Runnable(){
				public void run(){
					// Locking on the plugin makes overlapping upload threads wait for each other.
					// The log line is written after the lock is released.
					synchronized(plugin){
						postData();
					}
					plugin.getLogger().info("Latest statistic data has been posted to MCSA!");
				}
			};
			Thread thread = new Thread(threaded);
			thread.start();
		}
		
	};
	public void postData(){
			postBlockData();
	}
	/**
	 * A missing section is created empty, so an area with no counts yields an empty list rather
	 * than failing. Every key must be a numeric block id; a key like "stone" makes parseInt throw.
	 */
	public List<String> loopStatsConfig(String area, String specific){
		List<String> stats = new ArrayList<String>();
		ConfigurationSection rawValues = plugin.getConfig().getConfigurationSection("stats."+area+"."+specific);
		if(rawValues == null)
			rawValues = plugin.getConfig().createSection("stats."+area+"."+specific);
		Set<String> values = rawValues.getKeys(false);
		for(String value : values){
			// getInt gives 0 for a missing or non-numeric value. For example,
			// stats.blocks.breaks.1 = 12 becomes "1:12".
			int id = Integer.parseInt(value), quantity = plugin.getConfig().getInt("stats."+area+"."+specific+"."+id);
			String serial = id+":"+quantity;
			stats.add(serial);
			if(plugin.isDebug())
				this.plugin.getLogger().info(serial);
		}
		return stats;
	}
	public List<String> loopPlayerStatsConfig(String area, String specific){
		List<String> stats = new ArrayList<String>();
		ConfigurationSection playerValues = plugin.getConfig().getConfigurationSection("playerstats");
		if(playerValues == null)
			playerValues = plugin.getConfig().createSection("playerstats");
		Set<String> players = playerValues.getKeys(false);
		for(String player : players){
			// The same id-to-count layout is read under each player's own section, and a missing
			// one is created empty.
			ConfigurationSection rawValues = plugin.getConfig().getConfigurationSection("playerstats."+player+"."+area+"."+specific);
			if(rawValues == null)
				rawValues = plugin.getConfig().createSection("playerstats."+player+"."+area+"."+specific);
			Set<String> values = rawValues.getKeys(false);
			for(String value : values){
				int id = Integer.parseInt(value), quantity = plugin.getConfig().getInt("playerstats."+player+"."+area+"."+specific+"."+id);
				// For example, player alex with playerstats.alex.blocks.places.4 = 3 becomes
				// "alex:4:3". A name containing ':' splits into more than three parts in
				// postBlockData.
				String serial = player+":"+id+":"+quantity;
				stats.add(serial);
				if(plugin.isDebug())
					this.plugin.getLogger().info(serial);
			}
		}
		return stats;
	}
	public void resetPlayerConfig(String area){
		ConfigurationSection playerValues = plugin.getConfig().getConfigurationSection("playerstats");
		if(playerValues == null)
			playerValues = plugin.getConfig().createSection("playerstats");
		Set<String> players = playerValues.getKeys(false);
		for(String player : players){
			List<String> specifics = new ArrayList<String>();
			specifics.add("breaks");
			specifics.add("places");
			for(String specific : specifics){
				ConfigurationSection rawValues = plugin.getConfig().getConfigurationSection("playerstats."+player+"."+area+"."+specific);
				if(rawValues == null)
					rawValues = plugin.getConfig().createSection("playerstats."+player+"."+area+"."+specific);
				Set<String> values = rawValues.getKeys(false);
				// Keys are kept and only their values set to 0, so they come back next cycle as
				// zero counts, which postBlockData skips.
				for(String value : values){
					int id = Integer.parseInt(value);
					plugin.getConfig().set("playerstats."+player+"."+area+"."+specific+"."+id, 0);
				}
			}
		}
	}
	public void resetConfig(String area){
		List<String> specifics = new ArrayList<String>();
		specifics.add("breaks");
		specifics.add("places");
		for(String specific : specifics){
			ConfigurationSection rawValues = plugin.getConfig().getConfigurationSection("stats."+area+"."+specific);
			if(rawValues == null)
				rawValues = plugin.getConfig().createSection("stats."+area+"."+specific);
			Set<String> values = rawValues.getKeys(false);
			// This zeroes the server-wide counts under both breaks and places, keeping the keys.
			for(String value : values){
				int id = Integer.parseInt(value);
				plugin.getConfig().set("stats."+area+"."+specific+"."+id, 0);
			}
		}
	}
	/**
	 * Places are processed before breaks, each with its server-wide list first and then its
	 * per-player list.
	 */
	public void postBlockData(){
		String area = "blocks";
		List<String> types = new ArrayList<String>();
		types.add("places");
		types.add("breaks");
		for(String type : types){
			List<String> values = this.loopStatsConfig(area, type);
			for(String value : values){
				String[] serialized = value.split(":");
				if(serialized.length == 2){
					String blockID = serialized[0];
					int amount = 0;
					String blockA = serialized[1];
					if(plugin.isDebug())
						this.plugin.getLogger().info("Amount: "+blockA);
					if(plugin.isInteger(serialized[1])){
						amount = Integer.parseInt(serialized[1]);
						// Zero counts are not posted. The count is sent as its original string
						// blockA, not as the parsed int.
						if(amount != 0){
							new DataPOST(plugin).sendStatisticData("server-stats", area, type, blockID, blockA);
						}
					}else{
						plugin.getLogger().warning("Error when serializing ['"+value+"']. '"+serialized[1]+"' is an invalid integer.");
						plugin.getLogger().warning("Please report this error to the MCSA developers at 'http://forums.mcsa.example'");
					}
				}else{
					plugin.getLogger().warning("Error when serializing ['"+area+"'-'"+type+"']. '"+value+"' is an invalid serial.");
					plugin.getLogger().warning("Please report this error to the MCSA developers at 'http://forums.mcsa.example'");
				}
			}
			List<String> playerValues = this.loopPlayerStatsConfig(area, type);
			for(String value : playerValues){
				String[] serialized = value.split(":");
				// A valid player serial has exactly three parts: player, block id and count.
				if(serialized.length == 3){
					String player = serialized[0], blockID = serialized[1];
					int amount = 0;
					String blockA = serialized[2];
					if(plugin.isDebug())
						this.plugin.getLogger().info("Amount: "+blockA);
					if(plugin.isInteger(serialized[2])){
						amount = Integer.parseInt(serialized[2]);
						if(amount != 0){
							new DataPOST(plugin).sendStatisticData("player-stats", area, type, player, blockID, blockA);
						}
					}else{
						plugin.getLogger().warning("Error when serializing ['"+value+"']. '"+serialized[2]+"' is an invalid integer.");
						plugin.getLogger().warning("Please report this error to the MCSA developers at 'http://forums.mcsa.example'");
					}
				}else{
					plugin.getLogger().warning("Error when serializing ['"+area+"'-'"+type+"']. '"+value+"' is an invalid player serial.");
					plugin.getLogger().warning("Please report this error to the MCSA developers at 'http://forums.mcsa.example'");
				}
			}
		}
		// The reset runs only after the loops for both types finish, and saveConfig then writes
		// the zeroed values to disk.
		this.resetConfig(area);
		this.resetPlayerConfig(area);
		plugin.saveConfig();
	}
	public void run(){
		// The first run has no delay. The period is settings.delay seconds converted to ticks, so
		// a delay of 300 gives 6000 ticks, about five minutes.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, run, 0, plugin.getConfig().getInt("settings.delay") * 20);
	}
}
