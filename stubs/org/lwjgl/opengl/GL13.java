// Stand-in for LWJGL's OpenGL 1.3 bindings (GL13): the constants the mod uses; not LWJGL's code.
package org.lwjgl.opengl;

public class GL13 {
	public static final int GL_SAMPLES = 32937;
	public static final int GL_TEXTURE0 = 33984;
	public static final int GL_TEXTURE1 = 33985;
	public static final int GL_ACTIVE_TEXTURE = 34016;
}
