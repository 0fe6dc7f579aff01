/*
 * Describes a slice through an entity as a list of cutting planes plus a piece budget, and
 * serializes it in three nested layouts. write is the base, writePrecise appends the precise flag,
 * and writeFinisher appends velocity, body yaw and an optional CutContact. read, readPrecise and
 * readFinisher share one parser that reads the extra fields only when its flags ask for them. That
 * parser then validates the whole packet and rejects trailing bytes. The vector helpers here are
 * also used by SlashMark and WoundHit.
 */
package dev.galbedex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record SliceEffect(int entityId, class_243 origin, class_243 tangent, class_243 normal,
		List<Plane> planes, int maxPieces, boolean heavy, boolean precise,
		class_243 incomingVelocity, float bodyYaw, CutContact contact) {
	public static final class_2960 ID = new class_2960("arc_slice", "effect_v1");
	public static final class_2960 PRECISE_EFFECT_ID =
			new class_2960("arc_slice", "effect_v2");
	public static final class_2960 PREPARE_POSE_ID =
			new class_2960("arc_slice", "prepare_pose_v1");
	public static final class_2960 FINISHER_EFFECT_ID =
			new class_2960("arc_slice", "effect_v3");
	public static final class_2960 TRAJECTORY_ID =
			new class_2960("arc_slice", "trajectory_v1");
	public static final class_2960 SWIPE_TRAJECTORY_ID =
			new class_2960("arc_slice", "swipe_trajectory_v1");
	public static final class_2960 AXE_SWIPE_TRAJECTORY_ID =
			new class_2960("arc_slice", "axe_swipe_trajectory_v1");
	public static final class_2960 EXACT_SWIPE_TRAJECTORY_ID =
			new class_2960("arc_slice", "swipe_trajectory_v2");
	public static final class_2960 EXACT_AXE_SWIPE_TRAJECTORY_ID =
			new class_2960("arc_slice", "axe_swipe_trajectory_v2");
	public static final class_2960 DRAWN_TRAJECTORY_ID =
			new class_2960("arc_slice", "drawn_trajectory_v1");
	/**
	 * A packet may carry 1 to 7 planes and a budget of 2 to this value, and it must have fewer
	 * planes than its budget.
	 */
	static final int MAX_PIECES = 8;

	public SliceEffect {
		// List.copyOf stores an unmodifiable copy, so later changes to the caller's list do not
		// reach the record. A null list or null element throws.
		planes = List.copyOf(planes);
	}

	public SliceEffect(int entityId, class_243 origin, class_243 tangent, class_243 normal,
			List<Plane> planes, int maxPieces, boolean heavy) {
		this(entityId, origin, tangent, normal, planes, maxPieces, heavy, false);
	}

	public SliceEffect(int entityId, class_243 origin, class_243 tangent, class_243 normal,
			List<Plane> planes, int maxPieces, boolean heavy, boolean precise) {
		// Non-finisher effects get class_243.field_1353 for velocity, NaN for body yaw and no
		// contact. bodyYaw is range-checked only for finisher packets, so this NaN never fails
		// read.
		this(entityId, origin, tangent, normal, planes, maxPieces, heavy, precise,
				class_243.field_1353, Float.NaN, null);
	}

	void write(class_2540 buffer) {
		buffer.method_10804(entityId);
		writeVector(buffer, origin);
		writeVector(buffer, tangent);
		writeVector(buffer, normal);
		buffer.method_10804(planes.size());
		for (Plane plane : planes) {
			writeVector(buffer, plane.normal());
			buffer.writeDouble(plane.offset());
		}
		buffer.method_10804(maxPieces);
		buffer.writeBoolean(heavy);
	}

	void writePrecise(class_2540 buffer) {
		write(buffer);
		buffer.writeBoolean(precise);
	}

	void writeFinisher(class_2540 buffer) {
		writePrecise(buffer);
		writeVector(buffer, incomingVelocity);
		buffer.writeFloat(bodyYaw);
		// A presence flag comes before the optional contact, and read tests it before parsing one.
		buffer.writeBoolean(contact != null);
		if (contact != null) {
			contact.write(buffer);
		}
	}

	public static SliceEffect read(class_2540 buffer) {
		return read(buffer, false, false);
	}

	public static SliceEffect readPrecise(class_2540 buffer) {
		return read(buffer, true, false);
	}

	public static SliceEffect readFinisher(class_2540 buffer) {
		return read(buffer, true, true);
	}

	private static SliceEffect read(class_2540 buffer, boolean hasPrecisionFlag,
			boolean hasFinisherData) {
		int entityId = buffer.method_10816();
		class_243 origin = readVector(buffer);
		class_243 tangent = readDirection(buffer);
		class_243 normal = readDirection(buffer);
		int count = buffer.method_10816();
		// The count is capped here, before the list is sized and the planes are read, so a large
		// count throws without allocating.
		if (entityId < 0 || count < 1 || count >= MAX_PIECES) {
			throw new IllegalArgumentException("Invalid slice effect header");
		}

		List<Plane> planes = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			class_243 direction = readDirection(buffer);
			double offset = buffer.readDouble();
			if (!Double.isFinite(offset)) {
				throw new IllegalArgumentException("Invalid slice plane offset");
			}
			planes.add(new Plane(direction, offset));
		}
		int maxPieces = buffer.method_10816();
		boolean heavy = buffer.readBoolean();
		// Short-circuiting keeps these reads off the buffer when the layout lacks the field, so
		// later fields stay aligned.
		boolean precise = hasPrecisionFlag && buffer.readBoolean();
		class_243 velocity = hasFinisherData ? readVector(buffer) : class_243.field_1353;
		float bodyYaw = hasFinisherData ? buffer.readFloat() : Float.NaN;
		CutContact contact = hasFinisherData && buffer.readBoolean()
				? CutContact.read(buffer) : null;
		// For example, 3 planes with maxPieces 4 pass, while 3 planes with maxPieces 3, or any
		// maxPieces of 9, throw.
		if (maxPieces < 2 || maxPieces > MAX_PIECES || count >= maxPieces
				|| buffer.isReadable() || (hasFinisherData
				&& (!Float.isFinite(bodyYaw) || Math.abs(bodyYaw) > 180.0F))) {
			throw new IllegalArgumentException("Invalid slice effect budget");
		}
		return new SliceEffect(entityId, origin, tangent, normal, planes,
				maxPieces, heavy, precise, velocity, bodyYaw, contact);
	}

	static void writeVector(class_2540 buffer, class_243 vector) {
		// Each vector takes three doubles, x then y then z, for 24 bytes.
		buffer.writeDouble(vector.field_1352).writeDouble(vector.field_1351).writeDouble(vector.field_1350);
	}

	static class_243 readVector(class_2540 buffer) {
		double x = buffer.readDouble();
		double y = buffer.readDouble();
		double z = buffer.readDouble();
		if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
			throw new IllegalArgumentException("Invalid slice vector");
		}
		return new class_243(x, y, z);
	}

	static class_243 readDirection(class_2540 buffer) {
		class_243 direction = readVector(buffer);
		// Squared length must be close to 1.
		double lengthSquared = direction.method_1027();
		if (lengthSquared < 0.99D || lengthSquared > 1.01D) {
			throw new IllegalArgumentException("Invalid slice direction");
		}
		return direction;
	}

	/**
	 * A cutting plane given by a unit normal and a finite offset, as read enforces.
	 */
	public record Plane(class_243 normal, double offset) {
	}
}
