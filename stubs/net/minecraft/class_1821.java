// Stand-in for Minecraft 1.20.1's ShovelItem (intermediary class_1821); not the game's code.
package net.minecraft;

public class class_1821 extends class_1766 {
	public class_1821() {
	}
}
