// Stand-in for Minecraft 1.20.1's ShearsItem (intermediary class_1820); not the game's code.
package net.minecraft;

public class class_1820 extends class_1792 {
	public class_1820() {
	}
}
