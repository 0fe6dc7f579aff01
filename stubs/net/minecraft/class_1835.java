// Stand-in for Minecraft 1.20.1's TridentItem (intermediary class_1835); not the game's code.
package net.minecraft;

public class class_1835 extends class_1792 {
	public class_1835() {
	}
}
