// Stand-in for Minecraft 1.20.1's HoeItem (intermediary class_1794); not the game's code.
package net.minecraft;

public class class_1794 extends class_1766 {
	public class_1794() {
	}
}
