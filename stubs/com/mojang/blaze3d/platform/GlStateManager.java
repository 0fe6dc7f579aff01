// Stand-in for Minecraft 1.20.1's GlStateManager (com.mojang.blaze3d.platform.GlStateManager); not the game's code.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

/** No GL: sets the state the GL11 stand-in keeps, and hands out texture ids from a counter. */
public final class GlStateManager {
	private static int nextTexture = 1;

	private GlStateManager() {
	}

	/** 36008 = GL_READ_FRAMEBUFFER, 36009 = GL_DRAW_FRAMEBUFFER, 36160 = GL_FRAMEBUFFER (both). */
	public static void _glBindFramebuffer(int target, int framebuffer) {
		if (target != 36009) GL11.readFramebuffer = framebuffer;
		if (target != 36008) GL11.drawFramebuffer = framebuffer;
	}

	public static void _viewport(int x, int y, int width, int height) {
		GL11.VIEWPORT[0] = x;
		GL11.VIEWPORT[1] = y;
		GL11.VIEWPORT[2] = width;
		GL11.VIEWPORT[3] = height;
	}

	public static int _genTexture() {
		return nextTexture++;
	}

	/** Binds the texture on the active unit. */
	public static void _bindTexture(int texture) {
		GL11.BOUND.put(GL11.activeTexture, texture);
	}

	public static void _activeTexture(int texture) {
		GL11.activeTexture = texture;
	}

	public static void _glUseProgram(int id) {
		GL11.program = id;
	}
}
