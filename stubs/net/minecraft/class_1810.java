// Stand-in for Minecraft 1.20.1's PickaxeItem (intermediary class_1810); not the game's code.
package net.minecraft;

public class class_1810 extends class_1766 {
	public class_1810() {
	}
}
