// Stand-in for Minecraft 1.20.1's Uniform (intermediary class_278); not the game's code.
package net.minecraft;

public class class_278 {
	private final String name;
	private final float[] values = new float[4];

	public class_278(String name) {
		this.name = name;
	}

	public void method_1255(float first, float second) {
		values[0] = first;
		values[1] = second;
	}

	public String getName() {
		return name;
	}

	public float[] getFloats() {
		return values.clone();
	}
}
