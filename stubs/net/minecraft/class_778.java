// Stand-in for Minecraft 1.20.1's BlockModelRenderer (intermediary class_778); not the game's code.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws a block as the cuboids of its outline shape (no real models in the stand-in). */
public class class_778 {
	static final int FULL_LIGHT = 15728880;

	public void method_3374(class_1920 world, class_1087 model, class_2680 state, class_2338 pos, class_4587 matrices,
			class_4588 consumer, boolean cull, class_5819 random, long seed, int overlay) {
		// Ignores the model, cull, random and seed, and draws white at full light, where the game
		// draws the model's quads lit by the world.
		class_265 shape = state.method_26172(world, pos, class_3726.method_16194());
		for (class_238 box : shape.method_1090()) {
			drawBox(consumer, matrices.method_23760(), box, 255, 255, 255, 255, overlay, FULL_LIGHT);
		}
	}

	/** Six outward-facing quads (counter-clockwise seen from outside), each vertex fully described. */
	static void drawBox(class_4588 consumer, class_4587.class_4665 entry, class_238 box, int red, int green, int blue,
			int alpha, int overlay, int light) {
		float x0 = (float) box.field_1323, y0 = (float) box.field_1322, z0 = (float) box.field_1321;
		float x1 = (float) box.field_1320, y1 = (float) box.field_1325, z1 = (float) box.field_1324;
		float[][] faces = {
			{0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1},
			{0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0},
			{0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0},
			{0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1},
			{-1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0},
			{1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1}
		};
		float[] us = {0, 1, 1, 0};
		float[] vs = {1, 1, 0, 0};
		Matrix4f position = entry.method_23761();
		Matrix3f normal = entry.method_23762();
		for (float[] face : faces) {
			for (int i = 0; i < 4; i++) {
				consumer.method_22918(position, face[3 + i * 3], face[4 + i * 3], face[5 + i * 3])
						.method_1336(red, green, blue, alpha)
						.method_22913(us[i], vs[i])
						.method_22922(overlay)
						.method_22916(light)
						.method_23763(normal, face[0], face[1], face[2])
						.method_1344();
			}
		}
	}
}
