// Stand-in for Minecraft 1.20.1's RaiderEntity (intermediary class_3763); not the game's code.
package net.minecraft;

public abstract class class_3763 extends class_1588 {
	protected class_3763(class_1299<?> type, class_1937 world) {
		super(type, world);
	}
}
