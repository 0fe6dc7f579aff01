// Stand-in for Minecraft 1.20.1's ToolItem (intermediary class_1831); not the game's code.
package net.minecraft;

public class class_1831 extends class_1792 {
	public class_1831() {
	}
}
