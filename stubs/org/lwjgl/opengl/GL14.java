// Stand-in for LWJGL's OpenGL 1.4 bindings (GL14): the constants the mod uses; not LWJGL's code.
package org.lwjgl.opengl;

public class GL14 {
	public static final int GL_BLEND_DST_RGB = 32968;
	public static final int GL_BLEND_SRC_RGB = 32969;
	public static final int GL_BLEND_DST_ALPHA = 32970;
	public static final int GL_BLEND_SRC_ALPHA = 32971;
	public static final int GL_DEPTH_COMPONENT24 = 33190;
}
