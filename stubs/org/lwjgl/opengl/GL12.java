// Stand-in for LWJGL's OpenGL 1.2 bindings (GL12): the constant the mod uses; not LWJGL's code.
package org.lwjgl.opengl;

public class GL12 {
	public static final int GL_CLAMP_TO_EDGE = 33071;
}
