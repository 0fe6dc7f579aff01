// Stand-in for Minecraft 1.20.1's BufferRenderer (intermediary class_286); not the game's code.
package net.minecraft;

public class class_286 {
	/** resetCurrentVertexBuffer: forgets the bound vertex buffer. */
	public static void method_43436() {
		class_291.bound = null;
	}
}
