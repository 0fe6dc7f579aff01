// Stand-in for LWJGL's OpenGL 1.1 bindings (GL11); records state, draws nothing; not LWJGL's code.
package org.lwjgl.opengl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The one GL context, with no GPU behind it. Its state is kept here: the blaze3d stand-ins set it as
 * the game's calls into GL would, these calls set the rest, and glGet and glIsEnabled answer from it.
 * A name whose state is not kept throws. No framebuffer here is multisampled.
 */
public class GL11 {
	public static final int GL_LEQUAL = 515;
	public static final int GL_CULL_FACE = 2884;
	public static final int GL_DEPTH_TEST = 2929;
	public static final int GL_DEPTH_WRITEMASK = 2930;
	public static final int GL_DEPTH_FUNC = 2932;
	public static final int GL_VIEWPORT = 2978;
	public static final int GL_BLEND = 3042;
	public static final int GL_READ_BUFFER = 3074;
	public static final int GL_TEXTURE_2D = 3553;
	public static final int GL_UNSIGNED_BYTE = 5121;
	public static final int GL_UNSIGNED_INT = 5125;
	public static final int GL_DEPTH_COMPONENT = 6402;
	public static final int GL_RGBA = 6408;
	public static final int GL_NEAREST = 9728;
	public static final int GL_LINEAR = 9729;
	public static final int GL_TEXTURE_MAG_FILTER = 10240;
	public static final int GL_TEXTURE_MIN_FILTER = 10241;
	public static final int GL_TEXTURE_WRAP_S = 10242;
	public static final int GL_TEXTURE_WRAP_T = 10243;
	public static final int GL_RGBA8 = 32856;
	public static final int GL_TEXTURE_BINDING_2D = 32873;

	/** Enabled capabilities: culling, as the game leaves it after its start. */
	public static final Set<Integer> ENABLED = new HashSet<>(Set.of(GL_CULL_FACE));
	/** x, y, width, height */
	public static final int[] VIEWPORT = new int[4];
	/** srcRgb, dstRgb, srcAlpha, dstAlpha, then the RGB and alpha equations (32774 = GL_FUNC_ADD) */
	public static final int[] BLEND = {1, 0, 1, 0, 32774, 32774};
	/**
	 * Starts at GL_LEQUAL, where a fresh GL context starts at GL_LESS.
	 */
	public static int depthFunc = GL_LEQUAL;
	public static boolean depthMask = true;
	public static int readFramebuffer;
	public static int drawFramebuffer;
	public static int activeTexture = GL13.GL_TEXTURE0;
	public static int program;
	/** The 2D texture bound on each texture unit, by unit. */
	public static final Map<Integer, Integer> BOUND = new HashMap<>();
	/** Textures by id. */
	public static final Map<Integer, Texture> TEXTURES = new HashMap<>();
	/** Each framebuffer's read buffer once set; by default the window's back buffer (1029) or its first colour attachment. */
	private static final Map<Integer, Integer> READ_BUFFERS = new HashMap<>();

	public static int glGetInteger(int name) {
		return switch (name) {
			case GL_DEPTH_FUNC -> depthFunc;
			case GL_READ_BUFFER -> READ_BUFFERS.getOrDefault(readFramebuffer, readFramebuffer == 0 ? 1029 : GL30.GL_COLOR_ATTACHMENT0);
			case GL_TEXTURE_BINDING_2D -> BOUND.getOrDefault(activeTexture, 0);
			case GL13.GL_ACTIVE_TEXTURE -> activeTexture;
			case GL14.GL_BLEND_SRC_RGB -> BLEND[0];
			case GL14.GL_BLEND_DST_RGB -> BLEND[1];
			case GL14.GL_BLEND_SRC_ALPHA -> BLEND[2];
			case GL14.GL_BLEND_DST_ALPHA -> BLEND[3];
			case GL20.GL_BLEND_EQUATION_RGB -> BLEND[4];
			case GL20.GL_BLEND_EQUATION_ALPHA -> BLEND[5];
			case GL20.GL_CURRENT_PROGRAM -> program;
			case GL30.GL_READ_FRAMEBUFFER_BINDING -> readFramebuffer;
			case GL30.GL_DRAW_FRAMEBUFFER_BINDING -> drawFramebuffer;
			// No stand-in framebuffer is multisampled.
			case GL13.GL_SAMPLES -> 0;
			default -> throw new IllegalArgumentException("No GL state kept for " + name);
		};
	}

	public static void glGetIntegerv(int name, int[] values) {
		if (name != GL_VIEWPORT) throw new IllegalArgumentException("No GL state kept for " + name);
		System.arraycopy(VIEWPORT, 0, values, 0, 4);
	}

	public static boolean glGetBoolean(int name) {
		if (name != GL_DEPTH_WRITEMASK) throw new IllegalArgumentException("No GL state kept for " + name);
		return depthMask;
	}

	public static boolean glIsEnabled(int capability) {
		return ENABLED.contains(capability);
	}

	public static void glReadBuffer(int buffer) {
		// Any value is stored; GL rejects, for instance, a colour attachment named on the default
		// framebuffer.
		READ_BUFFERS.put(readFramebuffer, buffer);
	}

	/** Gives the bound texture its storage; no pixels are kept. */
	public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
			int format, int type, long pixels) {
		Texture texture = bound();
		// Every target and level lands on the one record of the bound texture, where GL keeps a
		// size per mipmap level.
		texture.internalFormat = internalFormat;
		texture.width = width;
		texture.height = height;
	}

	/** Texture parameters are not kept. */
	public static void glTexParameteri(int target, int name, int value) {
	}

	public static void glCopyTexSubImage2D(int target, int level, int xOffset, int yOffset, int x, int y, int width,
			int height) {
		// Records the region only: no pixels move and no bounds are checked, where GL raises
		// GL_INVALID_VALUE for a region outside the texture.
		bound().copy = new Copy(readFramebuffer, glGetInteger(GL_READ_BUFFER), x, y, width, height, xOffset, yOffset);
	}

	private static Texture bound() {
		return TEXTURES.computeIfAbsent(BOUND.getOrDefault(activeTexture, 0), id -> new Texture());
	}

	/** A texture's storage and the latest copy into it. */
	public static final class Texture {
		public int internalFormat;
		public int width;
		public int height;
		public Copy copy;
	}

	/** A region of a framebuffer's read buffer copied into a texture at xOffset, yOffset. */
	public record Copy(int framebuffer, int readBuffer, int x, int y, int width, int height, int xOffset, int yOffset) {
	}
}
