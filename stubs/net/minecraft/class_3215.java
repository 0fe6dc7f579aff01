// Stand-in for Minecraft 1.20.1's ServerChunkManager (intermediary class_3215); not the game's code.
package net.minecraft;

public class class_3215 extends class_2802 {
	public final class_3218 world;

	public class_3215(class_3218 world) {
		this.world = world;
	}
}
