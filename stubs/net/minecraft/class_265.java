// Stand-in for Minecraft 1.20.1's VoxelShape (intermediary class_265); not the game's code.
package net.minecraft;

import java.util.List;
import org.jetbrains.annotations.Nullable;

// A union of boxes (block-local for block shapes, world space once offset).
public class class_265 {
	private final List<class_238> boxes;

	public class_265(List<class_238> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	public List<class_238> method_1090() {
		return boxes;
	}

	public boolean method_1110() {
		return boxes.isEmpty();
	}

	public class_238 method_1107() {
		if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
		class_238 bounds = boxes.get(0);
		for (class_238 box : boxes) bounds = bounds.method_991(box);
		return bounds;
	}

	// Ray start→end against this shape placed at pos. A start inside the shape is an inside hit at
	// start facing back along the ray; otherwise the nearest entered face. Null on a miss.
	public @Nullable class_3965 method_1092(class_243 start, class_243 end, class_2338 pos) {
		if (boxes.isEmpty()) return null;
		class_243 delta = end.method_1020(start);
		if (delta.method_1027() < 1.0E-7) return null;
		// The game tests a point a thousandth of the way from start to end, and reports it as the
		// hit position; this stub uses start for both.
		class_243 local = start.method_1020(class_243.method_24954(pos));
		for (class_238 box : boxes) {
			if (box.method_1006(local)) return new class_3965(start, class_2350.method_10142(-delta.field_1352, -delta.field_1351, -delta.field_1350), pos, true);
		}
		class_238.Entry best = null;
		for (class_238 box : boxes) {
			class_238.Entry entry = box.method_996(pos).enter(start, end);
			if (entry != null && (best == null || entry.t() < best.t())) best = entry;
		}
		return best == null ? null : new class_3965(best.point(), best.side(), pos, false);
	}
}
