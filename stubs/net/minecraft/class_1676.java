// Stand-in for Minecraft 1.20.1's ProjectileEntity (intermediary class_1676); not the game's code.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
	protected class_1676(class_1299<?> type, class_1937 world) {
		super(type, world);
	}
}
