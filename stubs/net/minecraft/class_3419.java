// Stand-in for Minecraft 1.20.1's SoundCategory (intermediary class_3419); not the game's code.
package net.minecraft;

public enum class_3419 {
	/** PLAYERS */
	field_15248
}
