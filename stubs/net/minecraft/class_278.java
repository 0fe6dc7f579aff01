// Stand-in for Minecraft 1.20.1's Uniform (intermediary class_278); not the game's code.
package net.minecraft;

public class class_278 {
	private final float[] values;

	/** Starts from the values the shader declares. */
	public class_278(float[] values) {
		this.values = values;
	}

	public void method_1255(float first, float second) {
		values[0] = first;
		values[1] = second;
	}

	public float[] getFloats() {
		return values.clone();
	}
}
