package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's scheduler: the server thread calls tick() 20 times a second and runs the tasks due.
 */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;
	private int lastId;

	private static class Task {
		JavaPlugin plugin;
		Runnable run;
		long next, period;
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable run, long delay) {
		return scheduleSyncRepeatingTask(plugin, run, delay, -1);
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable run, long delay, long period) {
		// Throws IllegalStateException where Bukkit throws IllegalPluginAccessException.
		if (!plugin.isEnabled())
			throw new IllegalStateException("Plugin attempted to register task while disabled");
		Task task = new Task();
		task.plugin = plugin;
		task.run = run;
		task.next = currentTick + Math.max(delay, 1);
		task.period = period;
		tasks.add(task);
		return ++lastId;
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.next != currentTick || !tasks.contains(task))
				continue;
			if (task.period < 0)
				tasks.remove(task);
			else
				task.next = currentTick + Math.max(task.period, 1);
			try {
				task.run.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
