package org.bukkit.entity;

/**
 * Stand-in for an online player: only its name.
 */
public class Player {
	private final String name;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
