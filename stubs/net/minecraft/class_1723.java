// Stand-in for Minecraft 1.20.1's PlayerScreenHandler (intermediary class_1723); not the game's code.
package net.minecraft;

public class class_1723 {
	/** BLOCK_ATLAS_TEXTURE */
	public static final class_2960 field_21668 = new class_2960("minecraft", "textures/atlas/blocks.png");
}
