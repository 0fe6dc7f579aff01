// Stand-in for Minecraft 1.20.1's ServerChunkManager (intermediary class_3215); not the game's code.
package net.minecraft;

/**
 * This stub has an empty body and keeps no chunks, unlike the game's manager, which loads, holds
 * and ticks the world's chunks.
 */
public class class_3215 extends class_2802 {
}
