// Stand-in for Minecraft 1.20.1's Keyboard (intermediary class_309); not the game's code.
package net.minecraft;

/** Type only: the class KeyboardMixin targets. */
public class class_309 {
}
