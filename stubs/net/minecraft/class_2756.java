// Stand-in for Minecraft 1.20.1's DoubleBlockHalf (intermediary class_2756); not the game's code.
package net.minecraft;

public enum class_2756 {
	/** UPPER */
	field_12609,
	/** LOWER */
	field_12607
}
