package org.bukkit.event;

/**
 * Stand-in for the Bukkit API's event priorities.
 */
public enum EventPriority {
	/**
	 * Only two of Bukkit's six priorities.
	 */
	NORMAL, MONITOR
}
