package org.bukkit;

/**
 * Stand-in for the Bukkit API's chat colours: each prints as the section sign and its colour code.
 */
public enum ChatColor {
	/**
	 * Only four of Bukkit's colours are here.
	 */
	DARK_AQUA('3'), GRAY('7'), AQUA('b'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
