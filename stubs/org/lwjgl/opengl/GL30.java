// Stand-in for LWJGL's OpenGL 3.0 bindings (GL30): the constants the mod uses; not LWJGL's code.
package org.lwjgl.opengl;

public class GL30 {
	public static final int GL_DRAW_FRAMEBUFFER_BINDING = 36006;
	public static final int GL_READ_FRAMEBUFFER = 36008;
	public static final int GL_READ_FRAMEBUFFER_BINDING = 36010;
	public static final int GL_COLOR_ATTACHMENT0 = 36064;
}
