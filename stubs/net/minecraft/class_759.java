// Stand-in for Minecraft 1.20.1's HeldItemRenderer (intermediary class_759); not the game's code.
package net.minecraft;

/** Type only: the class HeldItemRendererMixin targets; nothing here draws a held item. */
public class class_759 {
}
