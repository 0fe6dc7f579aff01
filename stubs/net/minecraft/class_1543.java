// Stand-in for Minecraft 1.20.1's IllagerEntity (intermediary class_1543); not the game's code.
package net.minecraft;

public abstract class class_1543 extends class_3763 {
	protected class_1543(class_1299<?> type, class_1937 world) {
		super(type, world);
	}
}
