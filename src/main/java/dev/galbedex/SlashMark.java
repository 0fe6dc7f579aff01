/*
 * Serializes a slash mark on an entity in a base layout and in a layout with a CutContact
 * appended. Each writer must stay in step with its reader field for field. Vectors are written and
 * read with SliceEffect's helpers.
 */
package dev.galbedex;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record SlashMark(int entityId, class_243 origin, class_243 tangent, class_243 normal,
		double offset, float bodyYaw, boolean heavy, CutContact contact) {
	public static final class_2960 ID = new class_2960("arc_slice", "mark_v1");
	public static final class_2960 VIEW_ALIGNED_ID =
			new class_2960("arc_slice", "mark_view_aligned_v1");
	public static final class_2960 CONTACT_ID =
			new class_2960("arc_slice", "mark_contact_v1");
	public static final int LIFETIME_TICKS = 80;

	public SlashMark(int entityId, class_243 origin, class_243 tangent, class_243 normal,
			double offset, float bodyYaw, boolean heavy) {
		// Leaves contact null, as read does for the base layout.
		this(entityId, origin, tangent, normal, offset, bodyYaw, heavy, null);
	}

	void write(class_2540 buffer) {
		buffer.method_10804(entityId);
		SliceEffect.writeVector(buffer, origin);
		SliceEffect.writeVector(buffer, tangent);
		SliceEffect.writeVector(buffer, normal);
		buffer.writeDouble(offset);
		buffer.writeFloat(bodyYaw);
		buffer.writeBoolean(heavy);
	}

	void writeWithContact(class_2540 buffer) {
		write(buffer);
		contact.write(buffer);
	}

	public static SlashMark read(class_2540 buffer) {
		return read(buffer, false);
	}

	public static SlashMark readWithContact(class_2540 buffer) {
		return read(buffer, true);
	}

	private static SlashMark read(class_2540 buffer, boolean hasContact) {
		int entityId = buffer.method_10816();
		class_243 origin = SliceEffect.readVector(buffer);
		// Tangent and normal must be near unit length, while origin only has to be finite.
		class_243 tangent = SliceEffect.readDirection(buffer);
		class_243 normal = SliceEffect.readDirection(buffer);
		double offset = buffer.readDouble();
		float bodyYaw = buffer.readFloat();
		boolean heavy = buffer.readBoolean();
		CutContact contact = hasContact ? CutContact.read(buffer) : null;
		// The contact is parsed before this check, so trailing bytes are detected after it.
		// bodyYaw must be finite and within -180 to 180.
		if (entityId < 0 || !Double.isFinite(offset) || !Float.isFinite(bodyYaw)
				|| Math.abs(bodyYaw) > 180.0F || buffer.isReadable()) {
			throw new IllegalArgumentException("Invalid slash mark packet");
		}
		return new SlashMark(entityId, origin, tangent, normal, offset, bodyYaw, heavy, contact);
	}
}
