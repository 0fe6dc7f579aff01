// Stand-in for Minecraft 1.20.1's BakedModel (intermediary class_1087); not the game's code.
package net.minecraft;

/** Type only; class_776 hands out one per block state. */
public interface class_1087 {
}
