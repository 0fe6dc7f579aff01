// Stand-in for Minecraft 1.20.1's RenderPhase (intermediary class_4668); not the game's code.
package net.minecraft;

public abstract class class_4668 {
}
