// Stand-in for Minecraft 1.20.1's AbstractPiglinEntity (intermediary class_5418); not the game's code.
package net.minecraft;

public abstract class class_5418 extends class_1588 {
	protected class_5418(class_1299<?> type, class_1937 world) {
		super(type, world);
	}
}
