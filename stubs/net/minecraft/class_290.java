// Stand-in for Minecraft 1.20.1's VertexFormats (intermediary class_290); not the game's code.
package net.minecraft;

/**
 * These formats hold no vertex elements, unlike the game's.
 */
public class class_290 {
	/** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL */
	public static final class_293 field_1580 = new class_293();
	/** POSITION_TEXTURE_COLOR */
	public static final class_293 field_1575 = new class_293();
}
