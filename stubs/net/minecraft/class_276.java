// Stand-in for Minecraft 1.20.1's Framebuffer (intermediary class_276); not the game's code.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;

/** Plain sizes and ids; no GL objects behind them. */
public class class_276 {
	/** fbo */
	public int field_1476;
	/** textureWidth / textureHeight */
	public int field_1482;
	public int field_1481;
	private final int depthAttachment;

	public class_276(int width, int height, int fbo, int depthAttachment) {
		this.field_1482 = width;
		this.field_1481 = height;
		this.field_1476 = fbo;
		this.depthAttachment = depthAttachment;
	}

	public int method_30278() {
		return depthAttachment;
	}

	/** beginWrite: binds it for drawing and reading (36160 = GL_FRAMEBUFFER), with its size as the viewport if asked. */
	public void method_1235(boolean setViewport) {
		GlStateManager._glBindFramebuffer(36160, field_1476);
		// The game sets its separate viewport size here; this stub uses the texture size fields.
		if (setViewport) GlStateManager._viewport(0, 0, field_1482, field_1481);
	}
}
