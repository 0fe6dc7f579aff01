// Stand-in for Minecraft 1.20.1's Screen (intermediary class_437); not the game's code.
package net.minecraft;

public abstract class class_437 {
	/** Host-settable: whether a shift key counts as held. */
	public static boolean shiftDown;

	public static boolean method_25442() {
		// This stub returns the host's flag, while the game asks the window whether either shift
		// key is pressed.
		return shiftDown;
	}
}
