package org.bukkit.block;

/**
 * Stand-in for a block in the world: only its type ID.
 */
public class Block {
	private final int typeId;

	public Block(int typeId) {
		this.typeId = typeId;
	}

	public int getTypeId() {
		return typeId;
	}
}
