// Stand-in for Minecraft 1.20.1's Box (intermediary class_238); not the game's code.
package net.minecraft;

import java.util.Optional;

public class class_238 {
	private static final double EPSILON = 1.0E-7;

	public final double field_1323;
	public final double field_1322;
	public final double field_1321;
	public final double field_1320;
	public final double field_1325;
	public final double field_1324;

	// Corners may come in any order; each axis is sorted into min/max.
	public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.field_1323 = Math.min(x1, x2);
		this.field_1322 = Math.min(y1, y2);
		this.field_1321 = Math.min(z1, z2);
		this.field_1320 = Math.max(x1, x2);
		this.field_1325 = Math.max(y1, y2);
		this.field_1324 = Math.max(z1, z2);
	}

	public class_238(class_243 a, class_243 b) {
		this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350);
	}

	public double method_1001(class_2350.class_2351 axis) {
		return axis.method_10172(field_1323, field_1322, field_1321);
	}

	public double method_990(class_2350.class_2351 axis) {
		return axis.method_10172(field_1320, field_1325, field_1324);
	}

	public double method_17939() {
		return field_1320 - field_1323;
	}

	public double method_17940() {
		return field_1325 - field_1322;
	}

	public double method_17941() {
		return field_1324 - field_1321;
	}

	public double method_995() {
		return (method_17939() + method_17940() + method_17941()) / 3.0;
	}

	public class_243 method_1005() {
		return new class_243((field_1323 + field_1320) * 0.5, (field_1322 + field_1325) * 0.5, (field_1321 + field_1324) * 0.5);
	}

	// Min inclusive, max exclusive.
	public boolean method_1006(class_243 p) {
		return p.field_1352 >= field_1323 && p.field_1352 < field_1320 && p.field_1351 >= field_1322
				&& p.field_1351 < field_1325 && p.field_1350 >= field_1321 && p.field_1350 < field_1324;
	}

	public class_238 method_1014(double amount) {
		return new class_238(field_1323 - amount, field_1322 - amount, field_1321 - amount,
				field_1320 + amount, field_1325 + amount, field_1324 + amount);
	}

	/** expand: grown by x, y and z on each side. */
	public class_238 method_1009(double x, double y, double z) {
		return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
	}

	/** intersects */
	public boolean method_994(class_238 o) {
		return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325 && field_1325 > o.field_1322
				&& field_1321 < o.field_1324 && field_1324 > o.field_1321;
	}

	public class_238 method_989(double x, double y, double z) {
		return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
	}

	public class_238 method_996(class_2338 pos) {
		return method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
	}

	public class_238 method_997(class_243 v) {
		return method_989(v.field_1352, v.field_1351, v.field_1350);
	}

	// Grows the box on the side each component points to.
	public class_238 method_18804(class_243 v) {
		double x = v.field_1352, y = v.field_1351, z = v.field_1350;
		return new class_238(x < 0 ? field_1323 + x : field_1323, y < 0 ? field_1322 + y : field_1322,
				z < 0 ? field_1321 + z : field_1321, x > 0 ? field_1320 + x : field_1320,
				y > 0 ? field_1325 + y : field_1325, z > 0 ? field_1324 + z : field_1324);
	}

	public class_238 method_991(class_238 o) {
		return new class_238(Math.min(field_1323, o.field_1323), Math.min(field_1322, o.field_1322),
				Math.min(field_1321, o.field_1321), Math.max(field_1320, o.field_1320),
				Math.max(field_1325, o.field_1325), Math.max(field_1324, o.field_1324));
	}

	// Point where the segment from→to enters the box through a face; empty when it starts inside or misses.
	public Optional<class_243> method_992(class_243 from, class_243 to) {
		Entry entry = enter(from, to);
		return entry == null ? Optional.empty() : Optional.of(entry.point());
	}

	record Entry(double t, class_243 point, class_2350 side) {}

	// Nearest face crossed from outside while travelling from→to (0 <= t <= 1), with that face's direction.
	Entry enter(class_243 from, class_243 to) {
		double[] start = {from.field_1352, from.field_1351, from.field_1350};
		double[] delta = {to.field_1352 - start[0], to.field_1351 - start[1], to.field_1350 - start[2]};
		double[] min = {field_1323, field_1322, field_1321};
		double[] max = {field_1320, field_1325, field_1324};
		class_2350[] minFaces = {class_2350.field_11039, class_2350.field_11033, class_2350.field_11043};
		class_2350[] maxFaces = {class_2350.field_11034, class_2350.field_11036, class_2350.field_11035};
		double bestT = Double.POSITIVE_INFINITY;
		class_2350 bestSide = null;
		for (int axis = 0; axis < 3; axis++) {
			double plane;
			class_2350 side;
			if (delta[axis] > EPSILON) {
				plane = min[axis];
				side = minFaces[axis];
			} else if (delta[axis] < -EPSILON) {
				plane = max[axis];
				side = maxFaces[axis];
			} else {
				continue;
			}
			double t = (plane - start[axis]) / delta[axis];
			// Both ends count here, and the widened face's edges too: a segment from (0, 0.5, 0.5)
			// to (2, 0.5, 0.5) hits the unit box at t 0, giving (0, 0.5, 0.5); the game needs 0 <
			// t < 1, strictly inside the widened face, and gives empty.
			if (t < 0.0 || t > 1.0 || t >= bestT) continue;
			boolean inside = true;
			for (int other = 0; other < 3; other++) {
				if (other == axis) continue;
				double c = start[other] + delta[other] * t;
				if (c < min[other] - EPSILON || c > max[other] + EPSILON) inside = false;
			}
			if (inside) {
				bestT = t;
				bestSide = side;
			}
		}
		if (bestSide == null) return null;
		return new Entry(bestT, new class_243(start[0] + delta[0] * bestT, start[1] + delta[1] * bestT,
				start[2] + delta[2] * bestT), bestSide);
	}
}
