// Stand-in for Minecraft 1.20.1's OverlayTexture (intermediary class_4608); not the game's code.
package net.minecraft;

public class class_4608 {
	// Packed overlay u=0, v=10 (u | v << 16): no hurt tint, no white flash.
	public static final int field_21444 = 10 << 16;
}
