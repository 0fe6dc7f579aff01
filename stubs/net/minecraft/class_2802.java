// Stand-in for Minecraft 1.20.1's ChunkManager (intermediary class_2802); not the game's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

// Every chunk counts as loaded unless the host marks it unloaded.
public abstract class class_2802 {
	private final Set<Long> unloaded = new HashSet<>();

	public boolean method_12123(int chunkX, int chunkZ) {
		return !unloaded.contains(pack(chunkX, chunkZ));
	}

	// Host helper.
	public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
		if (loaded) unloaded.remove(pack(chunkX, chunkZ));
		else unloaded.add(pack(chunkX, chunkZ));
	}

	private static long pack(int x, int z) {
		return (long) x << 32 | (z & 0xFFFFFFFFL);
	}
}
