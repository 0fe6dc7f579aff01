// Stand-in for Minecraft 1.20.1's ChunkManager (intermediary class_2802); not the game's code.
package net.minecraft;

// Every chunk counts as loaded.
public abstract class class_2802 {
	public boolean method_12123(int chunkX, int chunkZ) {
		// The game checks for a loaded full chunk.
		return true;
	}
}
