// Stand-in for Minecraft 1.20.1's Hand (intermediary class_1268); not the game's code.
package net.minecraft;

public enum class_1268 {
	field_5808,
	field_5810
}
