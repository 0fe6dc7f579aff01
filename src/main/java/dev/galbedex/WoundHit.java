/*
 * Carries a wound hit on an entity: a world origin, a contact point, an outward unit direction,
 * body yaw, a WoundStyle and damage. read checks the style index, builds the record, and rejects
 * it unless valid() holds. write and read must keep the same field order.
 */
package dev.galbedex;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record WoundHit(int entityId, class_243 origin, class_243 point, class_243 outward,
		float bodyYaw, WoundStyle style, float damage) {
	public static final class_2960 ID = new class_2960("arc_slice", "wound_v1");
	/**
	 * Cached once because values() returns a new array on every call.
	 */
	private static final WoundStyle[] STYLES = WoundStyle.values();
	private static final double MAX_WORLD_COORDINATE = 32_000_000.0D;
	private static final double MAX_CONTACT_RADIUS_SQUARED = 64.0D * 64.0D;

	void write(class_2540 buffer) {
		buffer.method_10804(entityId);
		SliceEffect.writeVector(buffer, origin);
		SliceEffect.writeVector(buffer, point);
		SliceEffect.writeVector(buffer, outward);
		buffer.writeFloat(bodyYaw);
		// The style is sent as its ordinal, so reordering WoundStyle changes how sent indices are
		// read.
		buffer.method_10804(style.ordinal());
		buffer.writeFloat(damage);
	}

	public static WoundHit read(class_2540 buffer) {
		int entityId = buffer.method_10816();
		class_243 origin = SliceEffect.readVector(buffer);
		class_243 point = SliceEffect.readVector(buffer);
		class_243 outward = SliceEffect.readDirection(buffer);
		float bodyYaw = buffer.readFloat();
		int styleIndex = buffer.method_10816();
		float damage = buffer.readFloat();
		// The index is checked before STYLES is indexed, so a bad value throws
		// IllegalArgumentException rather than an array error.
		if (styleIndex < 0 || styleIndex >= STYLES.length || buffer.isReadable()) {
			throw new IllegalArgumentException("Invalid wound packet");
		}
		WoundHit hit = new WoundHit(entityId, origin, point, outward, bodyYaw,
				STYLES[styleIndex], damage);
		if (!hit.valid()) {
			throw new IllegalArgumentException("Invalid wound geometry or damage");
		}
		return hit;
	}

	boolean valid() {
		double outwardLengthSquared = outward.method_1027();
		// A NaN bodyYaw fails the comparison and is rejected. point must lie within 64 of zero,
		// and damage must be finite and above zero.
		return entityId >= 0
				&& Math.abs(origin.field_1352) <= MAX_WORLD_COORDINATE
				&& Math.abs(origin.field_1351) <= MAX_WORLD_COORDINATE
				&& Math.abs(origin.field_1350) <= MAX_WORLD_COORDINATE
				&& point.method_1027() <= MAX_CONTACT_RADIUS_SQUARED
				&& outwardLengthSquared >= 0.99D && outwardLengthSquared <= 1.01D
				&& Math.abs(bodyYaw) <= 180.0F
				&& style != null
				&& Float.isFinite(damage)
				&& damage > 0.0F;
	}
}
