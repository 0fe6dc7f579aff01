// Stand-in for Minecraft 1.20.1's RenderSystem (com.mojang.blaze3d.systems.RenderSystem); not the game's code.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

import org.joml.Matrix4f;

/** No GL: every call only records state, which the host may read back. */
public final class RenderSystem {
	private static final Matrix4f MODEL_VIEW = new Matrix4f();
	private static final Matrix4f PROJECTION = new Matrix4f();
	private static final int[] SHADER_TEXTURES = new int[12];
	private static Supplier<class_5944> shader = () -> null;
	public static boolean depthTest;
	public static int depthFunc = 515;
	public static boolean depthMask = true;
	public static boolean cull = true;
	public static boolean blend;
	/** srcRgb, dstRgb, srcAlpha, dstAlpha */
	public static final int[] BLEND_FUNC = {1, 0, 1, 0};

	private RenderSystem() {
	}

	public static Matrix4f getModelViewMatrix() {
		return MODEL_VIEW;
	}

	public static Matrix4f getProjectionMatrix() {
		return PROJECTION;
	}

	public static void enableDepthTest() {
		depthTest = true;
	}

	public static void disableDepthTest() {
		depthTest = false;
	}

	public static void depthFunc(int func) {
		depthFunc = func;
	}

	public static void depthMask(boolean mask) {
		depthMask = mask;
	}

	public static void enableCull() {
		cull = true;
	}

	public static void disableCull() {
		cull = false;
	}

	public static void enableBlend() {
		blend = true;
	}

	public static void disableBlend() {
		blend = false;
	}

	/** SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ZERO */
	public static void defaultBlendFunc() {
		blendFuncSeparate(770, 771, 1, 0);
	}

	public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
		BLEND_FUNC[0] = srcRgb;
		BLEND_FUNC[1] = dstRgb;
		BLEND_FUNC[2] = srcAlpha;
		BLEND_FUNC[3] = dstAlpha;
	}

	public static void setShaderTexture(int unit, int glId) {
		if (unit >= 0 && unit < SHADER_TEXTURES.length) SHADER_TEXTURES[unit] = glId;
	}

	public static int getShaderTexture(int unit) {
		return unit >= 0 && unit < SHADER_TEXTURES.length ? SHADER_TEXTURES[unit] : 0;
	}

	public static void setShader(Supplier<class_5944> supplier) {
		shader = supplier;
	}

	public static class_5944 getShader() {
		return shader.get();
	}
}
