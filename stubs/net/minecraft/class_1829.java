// Stand-in for Minecraft 1.20.1's SwordItem (intermediary class_1829); not the game's code.
package net.minecraft;

public class class_1829 extends class_1831 {
	public class_1829() {
	}

	// Swords cannot break blocks in creative mode.
	@Override
	public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) {
		return !miner.method_7337();
	}
}
