// Stand-in for Minecraft 1.20.1's BufferBuilder (intermediary class_287); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Records vertices between method_1328 (begin) and method_1326 (end); attributes persist until set again. */
public class class_287 implements class_4588 {
	private final List<Vertex> vertices = new ArrayList<>();
	private boolean building;
	private float x, y, z, u, v, normalX, normalY = 1.0F, normalZ;
	private int red = 255, green = 255, blue = 255, alpha = 255, overlay, light;
	private boolean fixedColor;

	/**
	 * The game allocates a byte buffer of this size; this stub ignores it.
	 */
	public class_287(int initialCapacity) {
	}

	/**
	 * The game keeps the mode and format and writes only the format's elements; this stub ignores
	 * both and records every attribute on each vertex.
	 */
	public void method_1328(class_293.class_5596 mode, class_293 format) {
		if (building) throw new IllegalStateException("Already building!");
		this.building = true;
		this.vertices.clear();
	}

	public class_7433 method_1326() {
		if (!building) throw new IllegalStateException("Not building!");
		building = false;
		return new class_7433(List.copyOf(vertices));
	}

	// Host accessor: vertices recorded since method_1328.
	public List<Vertex> vertices() {
		return List.copyOf(vertices);
	}

	@Override
	public class_4588 method_22912(double x, double y, double z) {
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
		return this;
	}

	@Override
	public class_4588 method_1336(int red, int green, int blue, int alpha) {
		if (fixedColor) return this;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		return this;
	}

	@Override
	public class_4588 method_22913(float u, float v) {
		this.u = u;
		this.v = v;
		return this;
	}

	@Override
	public class_4588 method_22917(int u, int v) {
		this.overlay = u & 0xFFFF | v << 16;
		return this;
	}

	@Override
	public class_4588 method_22921(int u, int v) {
		this.light = u & 0xFFFF | v << 16;
		return this;
	}

	@Override
	public class_4588 method_22914(float x, float y, float z) {
		this.normalX = x;
		this.normalY = y;
		this.normalZ = z;
		return this;
	}

	@Override
	public void method_1344() {
		if (!building) throw new IllegalStateException("Not building!");
		vertices.add(new Vertex(x, y, z, red, green, blue, alpha, u, v, overlay, light, normalX, normalY, normalZ));
	}

	@Override
	public void method_22901(int red, int green, int blue, int alpha) {
		fixedColor = false;
		method_1336(red, green, blue, alpha);
		fixedColor = true;
	}

	@Override
	public void method_35666() {
		fixedColor = false;
	}

	/** One recorded vertex (packed overlay and light as u | v << 16). */
	public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha, float u, float v,
			int overlay, int light, float normalX, float normalY, float normalZ) {
	}

	/** BuiltBuffer: what one begin/end produced. */
	public static final class class_7433 {
		private final List<Vertex> vertices;

		class_7433(List<Vertex> vertices) {
			this.vertices = vertices;
		}

		public List<Vertex> getVertices() {
			return vertices;
		}
	}
}
