// Stand-in for Minecraft 1.20.1's ParticlesMode (intermediary class_4066); not the game's code.
package net.minecraft;

public enum class_4066 {
	field_18197,
	field_18198,
	field_18199
}
