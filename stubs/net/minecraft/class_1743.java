// Stand-in for Minecraft 1.20.1's AxeItem (intermediary class_1743); not the game's code.
package net.minecraft;

public class class_1743 extends class_1766 {
	public class_1743() {
	}
}
