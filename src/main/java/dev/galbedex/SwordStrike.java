/*
 * Names five strike directions and maps a hit position to one of them. atContact turns a contact
 * point on a box into coordinates scaled by the box's half width and half height as seen from the
 * eye. classify then picks a strike from those coordinates using fixed thresholds. isSword decides
 * which stacks count as swords, and GrassTargets uses it in its blade test.
 */
package dev.galbedex;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public enum SwordStrike {
	HORIZONTAL(1.0D, -0.10D),
	OVERHEAD(0.16D, -1.0D),
	RISING(0.42D, 1.0D),
	DIAGONAL_LEFT(-0.86D, -0.72D),
	DIAGONAL_RIGHT(0.86D, -0.72D);

	private static final class_6862<class_1792> SWORDS =
			class_6862.method_40092(class_7924.field_41197, new class_2960("arc_slice", "swords"));
	private static final class_6862<class_1792> AXES =
			class_6862.method_40092(class_7924.field_41197, new class_2960("arc_slice", "axes"));
	private static final double HEIGHT_THRESHOLD = 0.43D;
	private static final double SIDE_THRESHOLD = 0.47D;

	private final double horizontal;
	private final double vertical;

	SwordStrike(double horizontal, double vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public double horizontal() {
		return horizontal;
	}

	public double vertical() {
		return vertical;
	}

	public static boolean isSword(class_1799 stack) {
		// Axe-tagged items are never swords, even if they are sword-tagged or of type class_1829.
		return !stack.method_31573(AXES)
				&& (stack.method_31573(SWORDS)
				|| stack.method_7909() instanceof class_1829);
	}

	public static SwordStrike classify(double horizontal, double vertical) {
		// Vertical is tested first. So classify(0.9, 0.5) gives OVERHEAD, classify(-0.5, 0.2)
		// gives DIAGONAL_LEFT and classify(0.3, -0.2) gives HORIZONTAL.
		if (vertical >= HEIGHT_THRESHOLD) {
			return OVERHEAD;
		}
		if (vertical <= -HEIGHT_THRESHOLD) {
			return RISING;
		}
		if (horizontal <= -SIDE_THRESHOLD) {
			return DIAGONAL_LEFT;
		}
		if (horizontal >= SIDE_THRESHOLD) {
			return DIAGONAL_RIGHT;
		}
		return HORIZONTAL;
	}

	public static SwordStrike atContact(class_238 box, class_243 eye, class_243 contact) {
		class_243 center = box.method_1005();
		class_243 depth = center.method_1020(eye);
		// Horizontal axis perpendicular to the viewing direction.
		class_243 right = new class_243(-depth.field_1350, 0.0D, depth.field_1352).method_1029();
		class_243 offset = contact.method_1020(center);
		// The box extents are weighted by right's x and z parts. A box viewed straight along z
		// therefore uses only its x extent, so a box 1 wide gives halfWidth 0.5.
		double halfWidth = (Math.abs(right.field_1352) * box.method_17939()
				+ Math.abs(right.field_1350) * box.method_17941()) * 0.5D;
		double halfHeight = box.method_17940() * 0.5D;
		// Sizes at or below 1.0E-5 give 0 instead of dividing. If the eye is straight above or
		// below the center, right has no usable direction, halfWidth fails the guard, and
		// horizontal becomes 0.
		return classify(halfWidth > 1.0E-5D ? offset.method_1026(right) / halfWidth : 0.0D,
				halfHeight > 1.0E-5D ? offset.field_1351 / halfHeight : 0.0D);
	}
}
