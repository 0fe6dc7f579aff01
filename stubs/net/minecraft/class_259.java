// Stand-in for Minecraft 1.20.1's VoxelShapes (intermediary class_259); not the game's code.
package net.minecraft;

import java.util.List;
import java.util.TreeSet;

public final class class_259 {
	private static final double EPSILON = 1.0E-7;
	private static final class_265 EMPTY = new class_265(List.of());
	private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

	private class_259() {}

	public static class_265 method_1073() {
		return EMPTY;
	}

	public static class_265 method_1077() {
		return FULL_CUBE;
	}

	public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		return method_1078(new class_238(minX, minY, minZ, maxX, maxY, maxZ));
	}

	// Boxes thinner than 1e-7 on any axis give the empty shape.
	public static class_265 method_1078(class_238 box) {
		if (box.method_17939() < EPSILON || box.method_17940() < EPSILON || box.method_17941() < EPSILON) return EMPTY;
		return new class_265(List.of(box));
	}

	// How far box can move along axis (up to maxDistance, signed) before touching a shape's box that
	// overlaps it on the other two axes and lies ahead of it. Boxes already overlapping are ignored.
	public static double method_1085(class_2350.class_2351 axis, class_238 box, Iterable<class_265> shapes, double maxDistance) {
		for (class_265 shape : shapes) {
			if (Math.abs(maxDistance) < EPSILON) return 0.0;
			for (class_238 other : shape.method_1090()) {
				if (!overlapsAcross(axis, box, other)) continue;
				if (maxDistance > 0.0 && other.method_1001(axis) >= box.method_990(axis) - EPSILON) {
					maxDistance = Math.min(maxDistance, other.method_1001(axis) - box.method_990(axis));
				} else if (maxDistance < 0.0 && other.method_990(axis) <= box.method_1001(axis) + EPSILON) {
					maxDistance = Math.max(maxDistance, other.method_990(axis) - box.method_1001(axis));
				}
			}
		}
		return Math.abs(maxDistance) < EPSILON ? 0.0 : maxDistance;
	}

	private static boolean overlapsAcross(class_2350.class_2351 axis, class_238 a, class_238 b) {
		for (class_2350.class_2351 other : class_2350.class_2351.values()) {
			if (other == axis) continue;
			if (b.method_1001(other) >= a.method_990(other) - EPSILON || b.method_990(other) <= a.method_1001(other) + EPSILON) {
				return false;
			}
		}
		return true;
	}

	// True when fn holds for some region of space, given whether it lies inside a and inside b.
	// Space is cut along every box face of both shapes and each cell is tested at its centre.
	public static boolean method_1074(class_265 a, class_265 b, class_247 fn) {
		if (fn.apply(false, false)) throw new IllegalArgumentException("fn(false, false) must be false");
		if (a.method_1110() && b.method_1110()) return false;
		double[][] cuts = new double[3][];
		class_2350.class_2351[] axes = class_2350.class_2351.values();
		for (int i = 0; i < 3; i++) {
			TreeSet<Double> set = new TreeSet<>();
			for (class_265 shape : List.of(a, b)) {
				for (class_238 box : shape.method_1090()) {
					set.add(box.method_1001(axes[i]));
					set.add(box.method_990(axes[i]));
				}
			}
			cuts[i] = set.stream().mapToDouble(Double::doubleValue).toArray();
		}
		for (int ix = 0; ix + 1 < cuts[0].length; ix++) {
			double x = (cuts[0][ix] + cuts[0][ix + 1]) * 0.5;
			for (int iy = 0; iy + 1 < cuts[1].length; iy++) {
				double y = (cuts[1][iy] + cuts[1][iy + 1]) * 0.5;
				for (int iz = 0; iz + 1 < cuts[2].length; iz++) {
					double z = (cuts[2][iz] + cuts[2][iz + 1]) * 0.5;
					if (fn.apply(inside(a, x, y, z), inside(b, x, y, z))) return true;
				}
			}
		}
		return false;
	}

	private static boolean inside(class_265 shape, double x, double y, double z) {
		for (class_238 box : shape.method_1090()) {
			if (x > box.field_1323 && x < box.field_1320 && y > box.field_1322 && y < box.field_1325
					&& z > box.field_1321 && z < box.field_1324) return true;
		}
		return false;
	}
}
