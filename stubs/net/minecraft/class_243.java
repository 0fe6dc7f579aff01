// Stand-in for Minecraft 1.20.1's Vec3d (intermediary class_243); not the game's code.
package net.minecraft;

public class class_243 {
	public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);

	public final double field_1352;
	public final double field_1351;
	public final double field_1350;

	public class_243(double x, double y, double z) {
		this.field_1352 = x;
		this.field_1351 = y;
		this.field_1350 = z;
	}

	public static class_243 method_24954(class_2382 vec) {
		return new class_243(vec.method_10263(), vec.method_10264(), vec.method_10260());
	}

	public static class_243 method_24953(class_2382 vec) {
		return new class_243(vec.method_10263() + 0.5, vec.method_10264() + 0.5, vec.method_10260() + 0.5);
	}

	// Unit look vector for pitch/yaw in degrees: yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down.
	public static class_243 method_1030(float pitch, float yaw) {
		float yawRad = yaw * ((float) Math.PI / 180.0F);
		float pitchRad = pitch * ((float) Math.PI / 180.0F);
		float horizontal = class_3532.method_15362(pitchRad);
		return new class_243(-class_3532.method_15374(yawRad) * horizontal, -class_3532.method_15374(pitchRad),
				class_3532.method_15362(yawRad) * horizontal);
	}

	public class_243 method_1019(class_243 other) {
		return method_1031(other.field_1352, other.field_1351, other.field_1350);
	}

	public class_243 method_1031(double x, double y, double z) {
		return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
	}

	public class_243 method_1020(class_243 other) {
		return new class_243(field_1352 - other.field_1352, field_1351 - other.field_1351, field_1350 - other.field_1350);
	}

	public class_243 method_1021(double factor) {
		return method_18805(factor, factor, factor);
	}

	public class_243 method_18805(double x, double y, double z) {
		return new class_243(field_1352 * x, field_1351 * y, field_1350 * z);
	}

	public class_243 method_22882() {
		return method_1021(-1.0);
	}

	public double method_1026(class_243 other) {
		return field_1352 * other.field_1352 + field_1351 * other.field_1351 + field_1350 * other.field_1350;
	}

	public class_243 method_1036(class_243 o) {
		return new class_243(field_1351 * o.field_1350 - field_1350 * o.field_1351,
				field_1350 * o.field_1352 - field_1352 * o.field_1350,
				field_1352 * o.field_1351 - field_1351 * o.field_1352);
	}

	public double method_1027() {
		return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350;
	}

	public double method_1033() {
		return Math.sqrt(method_1027());
	}

	// Vectors shorter than 1e-4 normalize to ZERO.
	public class_243 method_1029() {
		double length = method_1033();
		return length < 1.0E-4 ? field_1353 : new class_243(field_1352 / length, field_1351 / length, field_1350 / length);
	}

	public double method_1025(class_243 other) {
		return method_1020(other).method_1027();
	}

	public double method_1022(class_243 other) {
		return Math.sqrt(method_1025(other));
	}

	public class_243 method_35590(class_243 to, double delta) {
		return new class_243(class_3532.method_16436(delta, field_1352, to.field_1352),
				class_3532.method_16436(delta, field_1351, to.field_1351),
				class_3532.method_16436(delta, field_1350, to.field_1350));
	}

	// Right-handed rotation about +Y by the given radians.
	public class_243 method_1024(float radians) {
		float cos = class_3532.method_15362(radians);
		float sin = class_3532.method_15374(radians);
		return new class_243(field_1352 * cos + field_1350 * sin, field_1351, field_1350 * cos - field_1352 * sin);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof class_243 v)) return false;
		return Double.compare(v.field_1352, field_1352) == 0 && Double.compare(v.field_1351, field_1351) == 0
				&& Double.compare(v.field_1350, field_1350) == 0;
	}

	@Override
	public int hashCode() {
		int h = Double.hashCode(field_1352);
		h = 31 * h + Double.hashCode(field_1351);
		return 31 * h + Double.hashCode(field_1350);
	}

	@Override
	public String toString() {
		return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
	}
}
