// Stand-in for Minecraft 1.20.1's VertexFormat (intermediary class_293); not the game's code.
package net.minecraft;

// Compared by identity.
public class class_293 {
	/**
	 * The game's draw-mode enum has more modes than these two.
	 */
	public enum class_5596 {
		field_27379,
		field_27382
	}
}
