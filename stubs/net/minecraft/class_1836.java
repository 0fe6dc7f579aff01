// Stand-in for Minecraft 1.20.1's TooltipContext (intermediary class_1836); not the game's code.
package net.minecraft;

/** Type only; the mod never reads it. */
public interface class_1836 {
}
