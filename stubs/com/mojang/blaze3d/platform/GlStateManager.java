// Stand-in for Minecraft 1.20.1's GlStateManager (com.mojang.blaze3d.platform.GlStateManager); not the game's code.
package com.mojang.blaze3d.platform;

/** No GL: records the last bindings and hands out texture ids from a counter. */
public final class GlStateManager {
	private static int nextTexture = 1;
	public static int readFramebuffer;
	public static int drawFramebuffer;
	public static int activeTexture = 33984;
	public static int boundTexture;
	public static int program;

	private GlStateManager() {
	}

	/** 36008 = GL_READ_FRAMEBUFFER, 36009 = GL_DRAW_FRAMEBUFFER, 36160 = GL_FRAMEBUFFER (both). */
	public static void _glBindFramebuffer(int target, int framebuffer) {
		if (target != 36009) readFramebuffer = framebuffer;
		if (target != 36008) drawFramebuffer = framebuffer;
	}

	public static int _genTexture() {
		return nextTexture++;
	}

	public static void _bindTexture(int texture) {
		boundTexture = texture;
	}

	public static void _activeTexture(int texture) {
		activeTexture = texture;
	}

	public static void _glUseProgram(int id) {
		program = id;
	}
}
