// Stand-in for Minecraft 1.20.1's MatrixStack (intermediary class_4587); not the game's code.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class class_4587 {
	private final Deque<class_4665> stack = new ArrayDeque<>();

	public class_4587() {
		stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
	}

	public void method_22903() {
		class_4665 top = stack.peek();
		stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
	}

	public void method_22909() {
		// This check is added by the stub, since the game's pop removes the entry without one and
		// can empty the stack.
		if (stack.size() <= 1) throw new IllegalStateException("MatrixStack pop without matching push");
		stack.pop();
	}

	public class_4665 method_23760() {
		return stack.peek();
	}

	public void method_22904(double x, double y, double z) {
		method_46416((float) x, (float) y, (float) z);
	}

	public void method_46416(float x, float y, float z) {
		stack.peek().position.translate(x, y, z);
	}

	// Normals use the inverse-transpose of the scale; a uniform scale only flips them when negative,
	// a non-uniform one is rescaled to unit determinant.
	public void method_22905(float x, float y, float z) {
		class_4665 top = stack.peek();
		top.position.scale(x, y, z);
		if (x == y && y == z) {
			if (x < 0.0F) top.normal.scale(-1.0F);
			return;
		}
		float ix = 1.0F / x, iy = 1.0F / y, iz = 1.0F / z;
		float k = (float) (1.0 / Math.cbrt(ix * iy * iz));
		top.normal.scale(k * ix, k * iy, k * iz);
	}

	public void method_22907(Quaternionf rotation) {
		class_4665 top = stack.peek();
		top.position.rotate(rotation);
		top.normal.rotate(rotation);
	}

	public static final class class_4665 {
		final Matrix4f position;
		final Matrix3f normal;

		class_4665(Matrix4f position, Matrix3f normal) {
			this.position = position;
			this.normal = normal;
		}

		public Matrix4f method_23761() {
			return position;
		}

		public Matrix3f method_23762() {
			return normal;
		}
	}
}
