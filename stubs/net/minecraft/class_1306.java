// Stand-in for Minecraft 1.20.1's Arm (intermediary class_1306); not the game's code.
package net.minecraft;

public enum class_1306 {
	field_6182,
	field_6183
}
