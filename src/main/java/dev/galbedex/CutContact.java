/*
 * Pairs a point with a direction and writes them as two vectors, point first; read consumes them
 * in that same order.
 */
package dev.galbedex;

import net.minecraft.class_243;
import net.minecraft.class_2540;

public record CutContact(class_243 point, class_243 direction) {
	void write(class_2540 buffer) {
		SliceEffect.writeVector(buffer, point);
		SliceEffect.writeVector(buffer, direction);
	}

	static CutContact read(class_2540 buffer) {
		return new CutContact(SliceEffect.readVector(buffer), SliceEffect.readDirection(buffer));
	}
}
