// Stand-in for Minecraft 1.20.1's BlockView (intermediary class_1922); not the game's code.
package net.minecraft;

public interface class_1922 {
	class_2680 method_8320(class_2338 pos);

	// raycast: walks the blocks the segment start→end passes through, in order, asking the context
	// for each block's shape; the first shape hit wins. A miss is a MISS at the end point.
	default class_3965 method_17742(class_3959 context) {
		class_243 start = context.method_17750();
		class_243 end = context.method_17747();
		class_243 delta = end.method_1020(start);
		double lengthSquared = delta.method_1027();
		// Short (length under 1.0E-7) or non-finite segments miss here at once; the game only
		// checks that start equals end.
		if (!(lengthSquared >= 1.0E-14) || !Double.isFinite(lengthSquared)) return miss(start, end);
		// Walk a slightly longer segment so faces exactly at the ends are not skipped.
		class_243 pad = delta.method_1029().method_1021(1.0E-7);
		class_243 from = start.method_1020(pad);
		class_243 to = end.method_1019(pad);
		double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
		int x = class_3532.method_15357(from.field_1352), y = class_3532.method_15357(from.field_1351), z = class_3532.method_15357(from.field_1350);
		int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
		double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
		double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
		double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
		double tX = deltaX * (stepX > 0 ? 1.0 - frac(from.field_1352) : frac(from.field_1352));
		double tY = deltaY * (stepY > 0 ? 1.0 - frac(from.field_1351) : frac(from.field_1351));
		double tZ = deltaZ * (stepZ > 0 ? 1.0 - frac(from.field_1350) : frac(from.field_1350));
		while (true) {
			class_2338 pos = new class_2338(x, y, z);
			// Only the block shape is tested; the game also tests each position's fluid shape and
			// keeps the nearer hit.
			class_265 shape = context.method_17748(method_8320(pos), this, pos);
			class_3965 hit = shape.method_1092(start, end, pos);
			if (hit != null) return hit;
			if (tX > 1.0 && tY > 1.0 && tZ > 1.0) return miss(start, end);
			if (tX < tY && tX < tZ) {
				x += stepX;
				tX += deltaX;
			} else if (tY < tZ) {
				y += stepY;
				tY += deltaY;
			} else {
				z += stepZ;
				tZ += deltaZ;
			}
		}
	}

	private static double frac(double v) {
		return v - Math.floor(v);
	}

	// A MISS at end, facing back toward start.
	private static class_3965 miss(class_243 start, class_243 end) {
		class_243 back = start.method_1020(end);
		return class_3965.method_17778(end, class_2350.method_10142(back.field_1352, back.field_1351, back.field_1350),
				class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350));
	}
}
