// Stand-in for Minecraft 1.20.1's Item (intermediary class_1792); not the game's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1792 {
	// The item tags this item is in (consulted by class_1799.method_31573).
	public final Set<class_6862<class_1792>> tags = new HashSet<>();

	public class_1792() {
	}

	// canMine: whether a player holding this item may break the block.
	public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) {
		return true;
	}
}
