// Stand-in for Minecraft 1.20.1's GameMode (intermediary class_1934); not the game's code.
package net.minecraft;

public enum class_1934 {
	field_9215, // SURVIVAL
	field_9220, // CREATIVE
	field_9216, // ADVENTURE
	field_9219 // SPECTATOR
}
