/*
 * Counts every block break and place that is not cancelled, storing the counts in the plugin
 * config. There is a server total, a total per block type id, and the same two counts under
 * playerstats.<player name>. Each handler reads a count, adds one and writes it back for all four
 * keys, then saves the config. This happens while holding the plugin object's monitor, so
 * concurrent updates through that lock do not lose increments.
 */
package org.uk.dalvenix.plugin.events;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.uk.dalvenix.plugin.Main;
import org.uk.dalvenix.plugin.http.DataPOST;

/**
 * Tracks block place and block break statistics for the server.
 * 
 * Upon breaking or placing a block, the stats are stored in the plugin config.
 *
 */
public class BlockEvents implements Listener {
	
    public Main plugin;
    public DataPOST post;

    public BlockEvents(Main plugin) {
    	this.plugin = plugin;
        // Registering here means constructing the object is enough to receive events. Constructing
        // a second instance would count each event twice.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * MONITOR handlers run after all other priorities, so isCancelled reflects every other
     * listener's decision before anything is counted.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!event.isCancelled()) synchronized (plugin) {
        	
        	// getInt returns 0 for a missing path, so the first break stores 1. A stored 41
        	// becomes 42.
        	int valueInt = plugin.getConfig().getInt("stats.blocks.break") + 1;
        	// The numeric type id becomes the last path segment, so a block with id 4 updates
        	// stats.blocks.breaks.4.
        	int idInt = plugin.getConfig().getInt("stats.blocks.breaks." + event.getBlock().getTypeId()) + 1;
        	
        	plugin.getConfig().set("stats.blocks.break", valueInt);
        	plugin.getConfig().set("stats.blocks.breaks." + event.getBlock().getTypeId(), idInt);
        	
        	// Player Stats
        	int valueIntP = plugin.getConfig().getInt("playerstats." + event.getPlayer().getName() + ".blocks.break") + 1;
        	// The player's name is a path segment, so per-player counts are keyed by the name at
        	// the time of the event.
        	int idIntP = plugin.getConfig().getInt("playerstats." + event.getPlayer().getName() + ".blocks.breaks." + event.getBlock().getTypeId()) + 1;
        	
        	plugin.getConfig().set("playerstats." + event.getPlayer().getName() + ".blocks.break", valueIntP);
        	plugin.getConfig().set("playerstats." + event.getPlayer().getName() + ".blocks.breaks." + event.getBlock().getTypeId(), idIntP);
        	
        	// The whole config is written out on every counted event, inside the lock.
        	plugin.saveConfig();
        	
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!event.isCancelled()) synchronized (plugin) {
        	
        	// This mirrors the break handler, using the place and places keys in both the server
        	// and player sections.
        	int valueInt = plugin.getConfig().getInt("stats.blocks.place") + 1;
        	int idInt = plugin.getConfig().getInt("stats.blocks.places." + event.getBlock().getTypeId()) + 1;
        	
        	plugin.getConfig().set("stats.blocks.place", valueInt);
        	plugin.getConfig().set("stats.blocks.places." + event.getBlock().getTypeId(), idInt);
        	
        	// Player Stats
        	int valueIntP = plugin.getConfig().getInt("playerstats." + event.getPlayer().getName() + ".blocks.place") + 1;
        	int idIntP = plugin.getConfig().getInt("playerstats." + event.getPlayer().getName() + ".blocks.places." + event.getBlock().getTypeId()) + 1;
        	
        	plugin.getConfig().set("playerstats." + event.getPlayer().getName() + ".blocks.place", valueIntP);
        	plugin.getConfig().set("playerstats." + event.getPlayer().getName() + ".blocks.places." + event.getBlock().getTypeId(), idIntP);
        	
        	plugin.saveConfig();
        }
    }
}
