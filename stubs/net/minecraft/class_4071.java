// Stand-in for Minecraft 1.20.1's Overlay (intermediary class_4071); not the game's code.
package net.minecraft;

/** Type only; the client's overlay is only null-checked. */
public abstract class class_4071 {
}
