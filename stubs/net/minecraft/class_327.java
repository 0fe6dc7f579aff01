// Stand-in for Minecraft 1.20.1's TextRenderer (intermediary class_327); not the game's code.
package net.minecraft;

/** Fixed-width stand-in font: every character is 6 pixels wide. */
public class class_327 {
	public int method_27525(class_5348 text) {
		return text.getString().length() * 6;
	}
}
