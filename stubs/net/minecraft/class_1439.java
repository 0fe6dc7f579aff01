// Stand-in for Minecraft 1.20.1's IronGolemEntity (intermediary class_1439); not the game's code.
package net.minecraft;

public class class_1439 extends class_1427 {
	public class_1439(class_1299<?> type, class_1937 world) {
		super(type, world);
	}
}
