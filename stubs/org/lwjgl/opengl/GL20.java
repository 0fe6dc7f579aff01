// Stand-in for LWJGL's OpenGL 2.0 bindings (GL20); records state in the GL11 stand-in, draws nothing; not LWJGL's code.
package org.lwjgl.opengl;

public class GL20 {
	public static final int GL_BLEND_EQUATION_RGB = 32777;
	public static final int GL_BLEND_EQUATION_ALPHA = 34877;
	public static final int GL_CURRENT_PROGRAM = 35725;

	public static void glBlendEquationSeparate(int rgb, int alpha) {
		// Any values are stored; GL rejects an unknown equation with GL_INVALID_ENUM.
		GL11.BLEND[4] = rgb;
		GL11.BLEND[5] = alpha;
	}
}
