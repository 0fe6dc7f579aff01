// Stand-in for Minecraft 1.20.1's MagmaCubeEntity (intermediary class_1589); not the game's code.
package net.minecraft;

public class class_1589 extends class_1621 {
	public class_1589(class_1299<?> type, class_1937 world) {
		super(type, world);
	}
}
