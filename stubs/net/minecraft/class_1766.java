// Stand-in for Minecraft 1.20.1's MiningToolItem (intermediary class_1766); not the game's code.
package net.minecraft;

public class class_1766 extends class_1831 {
	public class_1766() {
	}
}
