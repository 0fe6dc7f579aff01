// Stand-in for Minecraft 1.20.1's RenderSystem (com.mojang.blaze3d.systems.RenderSystem); not the game's code.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** No GL: every call only records state; GL's own (depth, culling, blending) goes to the GL11 stand-in. */
public final class RenderSystem {
	private static final Matrix4f MODEL_VIEW = new Matrix4f();
	private static final Matrix4f PROJECTION = new Matrix4f();
	private static final int[] SHADER_TEXTURES = new int[12];
	private static Supplier<class_5944> shader = () -> null;

	private RenderSystem() {
	}

	public static Matrix4f getModelViewMatrix() {
		return MODEL_VIEW;
	}

	public static Matrix4f getProjectionMatrix() {
		return PROJECTION;
	}

	/** The game's call also takes the vertex sorter, which the stand-in has no use for. */
	public static void setProjectionMatrix(Matrix4f matrix) {
		PROJECTION.set(matrix);
	}

	public static void enableDepthTest() {
		GL11.ENABLED.add(GL11.GL_DEPTH_TEST);
	}

	public static void disableDepthTest() {
		GL11.ENABLED.remove(GL11.GL_DEPTH_TEST);
	}

	public static void depthFunc(int func) {
		GL11.depthFunc = func;
	}

	public static void depthMask(boolean mask) {
		GL11.depthMask = mask;
	}

	public static void enableCull() {
		GL11.ENABLED.add(GL11.GL_CULL_FACE);
	}

	public static void disableCull() {
		GL11.ENABLED.remove(GL11.GL_CULL_FACE);
	}

	public static void enableBlend() {
		GL11.ENABLED.add(GL11.GL_BLEND);
	}

	public static void disableBlend() {
		GL11.ENABLED.remove(GL11.GL_BLEND);
	}

	/** SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ZERO */
	public static void defaultBlendFunc() {
		blendFuncSeparate(770, 771, 1, 0);
	}

	public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
		GL11.BLEND[0] = srcRgb;
		GL11.BLEND[1] = dstRgb;
		GL11.BLEND[2] = srcAlpha;
		GL11.BLEND[3] = dstAlpha;
	}

	public static void setShaderTexture(int unit, int glId) {
		if (unit >= 0 && unit < SHADER_TEXTURES.length) SHADER_TEXTURES[unit] = glId;
	}

	public static int getShaderTexture(int unit) {
		return unit >= 0 && unit < SHADER_TEXTURES.length ? SHADER_TEXTURES[unit] : 0;
	}

	public static void setShader(Supplier<class_5944> supplier) {
		// Stores the supplier and calls it on every getShader; the game calls it once here and
		// returns the kept program.
		shader = supplier;
	}

	public static class_5944 getShader() {
		return shader.get();
	}
}
