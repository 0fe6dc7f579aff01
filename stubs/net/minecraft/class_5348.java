// Stand-in for Minecraft 1.20.1's StringVisitable (intermediary class_5348); not the game's code.
package net.minecraft;

public interface class_5348 {
	/**
	 * Abstract here, where Minecraft gives a default built on its visit methods.
	 */
	String getString();
}
