// Stand-in for Minecraft 1.20.1's HostileEntity (intermediary class_1588); not the game's code.
package net.minecraft;

public abstract class class_1588 extends class_1314 {
	protected class_1588(class_1299<?> type, class_1937 world) {
		super(type, world);
	}
}
