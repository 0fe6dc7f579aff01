// Stand-in for Minecraft 1.20.1's VertexBuffer (intermediary class_291); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

/** No GL: keeps the last uploaded buffer and records every draw, from any buffer. */
public class class_291 implements AutoCloseable {
	private static final List<Draw> DRAWS = new ArrayList<>();
	static class_291 bound;
	private class_287.class_7433 uploaded;
	private boolean closed;

	public class_291(class_8555 usage) {
	}

	public void method_1353() {
		bound = this;
	}

	public static void method_1354() {
		bound = null;
	}

	public void method_1352(class_287.class_7433 buffer) {
		// The game returns without uploading when the buffer is closed; this stub throws.
		if (closed) throw new IllegalStateException("VertexBuffer is closed");
		this.uploaded = buffer;
	}

	public void method_34427(Matrix4f modelView, Matrix4f projection, class_5944 program) {
		if (uploaded != null && !closed) DRAWS.add(new Draw(program, uploaded.getVertices().size()));
	}

	@Override
	public void close() {
		closed = true;
		uploaded = null;
		if (bound == this) bound = null;
	}

	/** Host accessor: the draws so far, oldest first. */
	public static List<Draw> draws() {
		return List.copyOf(DRAWS);
	}

	/** Which program drew how many vertices. */
	public record Draw(class_5944 program, int vertices) {
	}

	public enum class_8555 {
		/** STATIC */
		field_44793,
		/** DYNAMIC */
		field_44794
	}
}
