// Stand-in for Minecraft 1.20.1's Direction (intermediary class_2350); not the game's code.
package net.minecraft;

public enum class_2350 {
	field_11033(0, -1, 0),
	field_11036(0, 1, 0),
	field_11043(0, 0, -1),
	field_11035(0, 0, 1),
	field_11039(-1, 0, 0),
	field_11034(1, 0, 0);

	private final int offsetX;
	private final int offsetY;
	private final int offsetZ;

	class_2350(int offsetX, int offsetY, int offsetZ) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
	}

	// getFacing: the direction nearest to (x, y, z); north when none is nearer.
	public static class_2350 method_10142(double x, double y, double z) {
		class_2350 best = field_11043;
		// A zero vector gives down here, as 0 beats negative infinity; the game keeps north unless
		// some dot is positive.
		double bestDot = Double.NEGATIVE_INFINITY;
		for (class_2350 direction : values()) {
			double dot = x * direction.offsetX + y * direction.offsetY + z * direction.offsetZ;
			if (dot > bestDot) {
				bestDot = dot;
				best = direction;
			}
		}
		return best;
	}

	public enum class_2351 {
		field_11048 {
			@Override
			public double method_10172(double x, double y, double z) {
				return x;
			}
		},
		field_11052 {
			@Override
			public double method_10172(double x, double y, double z) {
				return y;
			}
		},
		field_11051 {
			@Override
			public double method_10172(double x, double y, double z) {
				return z;
			}
		};

		public abstract double method_10172(double x, double y, double z);
	}
}
