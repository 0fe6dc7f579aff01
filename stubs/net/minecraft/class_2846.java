// Stand-in for Minecraft 1.20.1's PlayerActionC2SPacket (intermediary class_2846); not the game's code.
package net.minecraft;

public class class_2846 {
	/**
	 * The game's enum has more actions than these three.
	 */
	public enum class_2847 {
		field_12968,
		field_12971,
		field_12973
	}
}
