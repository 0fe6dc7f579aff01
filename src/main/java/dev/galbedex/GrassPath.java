/*
 * Finds and breaks cuttable blocks in front of a player, in two ways. cutAlong repeatedly
 * ray-traces one segment and breaks whatever it hits first. cutPlane collects each block whose
 * shape the blade plane crosses near the view axis and breaks them nearest first. Both stop at
 * MAX_CUTS or when the player changes world or moves their eye. Both route every removal through
 * breakAndPublish, which checks modification rights on both halves of tall plants, runs the
 * caller's break action and reports lasting removals to GrassCut.publish. firstHit and
 * continuation supply ray traces, and reach picks the distance limit by game mode.
 */
package dev.galbedex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

/** Server-side tracing and cutting of grass along a player's swing. */
public final class GrassPath {
	/**
	 * Reach in blocks as chosen by reach(): creative gets 5.0, every other mode 4.5.
	 */
	private static final double SURVIVAL_REACH = 4.5;
	private static final double CREATIVE_REACH = 5.0;
	private static final int MAX_CUTS = 12;
	/**
	 * Largest distance, in blocks, a plane contact may lie from the view axis; also the padding of
	 * the block scan box.
	 */
	private static final double SWING_HALF_WIDTH = 1.35;
	/**
	 * Minimum forward distance of a contact from the eye, and the minimum swing length cutPlane
	 * accepts.
	 */
	private static final double MIN_FORWARD = 0.15;
	/**
	 * The plane must cross a shape box by more than this on both sides, so merely grazing a face
	 * does not cut.
	 */
	private static final double CUT_MARGIN = 0.015;

	private GrassPath() {}

	/**
	 * Returns the number of blocks removed. A miss, an uncuttable hit, a refused break or a block
	 * that survives its break ends the loop early.
	 */
	public static int cutAlong(class_3222 player, class_243 end, class_243 normal) {
		class_1799 blade = player.method_6047();
		if (!player.method_5805() || player.method_7325() || !GrassTargets.isBlade(blade)) return 0;
		class_243 start = player.method_33571();
		class_243 swing = end.method_1020(start);
		double length = swing.method_1033();
		if (!Double.isFinite(length) || length < 1.0E-5) return 0;
		double reach = reach(player);
		// Clamps the segment to reach: a swing of length 9 with reach 4.5 ends halfway, at start +
		// swing × 0.5.
		class_243 limit = length <= reach ? end : start.method_1019(swing.method_1021(reach / length));
		class_3218 world = player.method_51469();
		int removed = 0;
		// Re-trace after every block: the removed blade exposes whatever stands behind it.
		while (removed < MAX_CUTS && player.method_51469() == world && start.equals(player.method_33571())) {
			class_3965 hit = firstHit(player, start, limit);
			if (hit.method_17783() != class_239.class_240.field_1332) return removed;
			class_2338 pos = hit.method_17777();
			class_2680 state = world.method_8320(pos);
			if (!canCut(player, pos, state)) return removed;
			if (!breakAndPublish(player, pos, state, normal, () -> player.field_13974.method_14266(pos)))
				return removed;
			// A block still present after an accepted break was not removed; tracing again would
			// hit it once more.
			if (world.method_8320(pos).method_27852(state.method_26204())) return removed;
			removed++;
		}
		return removed;
	}

	/** Cuts the grass blocks crossed by the blade plane within reach and swing width, nearest first. */
	public static int cutPlane(class_3222 player, class_243 end, class_243 normal, class_243 planePoint) {
		class_1799 blade = player.method_6047();
		if (!player.method_5805() || player.method_7325() || !GrassTargets.isBlade(blade)) return 0;
		// Swords cut any block the plane crosses within the scan; other blades also need the shape
		// box to intersect the eye-to-limit segment.
		boolean sword = SwordStrike.isSword(blade);
		class_243 eye = player.method_33571();
		class_243 delta = end.method_1020(eye);
		double distance = delta.method_1033();
		// Rejects a non-finite or too-short swing and a normal too short to define a plane.
		if (!Double.isFinite(distance) || distance < MIN_FORWARD || normal.method_1027() < 0.5) return 0;
		class_243 forward = delta.method_1021(1.0 / distance);
		double range = Math.min(distance, reach(player));
		class_243 limit = eye.method_1019(forward.method_1021(range));
		class_3218 world = player.method_51469();
		class_3726 context = class_3726.method_16195(player);
		// Padding the eye-to-limit box by the half-width on every side encloses every point within
		// 1.35 of the forward segment, so no block the later width check could accept falls
		// outside it.
		class_238 scan = new class_238(eye, limit).method_1014(SWING_HALF_WIDTH);
		List<Intersection> hits = new ArrayList<>();
		for (class_2338 pos : class_2338.method_10097(class_2338.method_49637(scan.field_1323, scan.field_1322, scan.field_1321),
				class_2338.method_49637(scan.field_1320, scan.field_1325, scan.field_1324))) {
			// Chunk coordinates are block x and z shifted right by 4; positions in unloaded chunks
			// are skipped.
			if (!world.method_14178().method_12123(pos.method_10263() >> 4, pos.method_10260() >> 4)) continue;
			class_2680 state = world.method_8320(pos);
			if (!GrassTargets.canCut(world, pos, state, blade, context)) continue;
			class_265 shape = state.method_26172(world, pos, context);
			for (class_238 local : shape.method_1090()) {
				class_238 box = local.method_996(pos);
				if (!sword && box.method_992(eye, limit).isEmpty()) continue;
				// Projects the box center onto the view axis, so planeContact looks for a contact
				// near that axis.
				class_243 axisPoint = eye.method_1019(forward.method_1021(box.method_1005().method_1020(eye).method_1026(forward)));
				class_243 contact = planeContact(box, normal, planePoint, axisPoint);
				if (contact == null) continue;
				class_243 fromEye = contact.method_1020(eye);
				double forwardDistance = fromEye.method_1026(forward);
				// Contacts closer than MIN_FORWARD in front of the eye, or farther than range from
				// it, are dropped.
				if (forwardDistance < MIN_FORWARD || fromEye.method_1027() > range * range) continue;
				class_243 offsetFromAxis = fromEye.method_1020(forward.method_1021(forwardDistance));
				// Perpendicular distance from the axis, compared squared: at most 1.35² = 1.8225.
				if (offsetFromAxis.method_1027() > SWING_HALF_WIDTH * SWING_HALF_WIDTH) continue;
				// The iterated position is a reused mutable object, so it is copied before
				// storing; only the first qualifying box of each shape is kept.
				hits.add(new Intersection(pos.method_10062(), state, contact, fromEye.method_1027()));
				break; // one intersection per block
			}
		}
		hits.sort(Comparator.comparingDouble(Intersection::distanceSquared));
		Set<class_2338> tried = new HashSet<>();
		int removed = 0;
		for (Intersection hit : hits) {
			// Stops at the cap, or if the player changed world, moved their eye or swapped the
			// held stack (compared by identity) since the scan.
			if (removed >= MAX_CUTS || player.method_51469() != world || !eye.equals(player.method_33571())
					|| player.method_6047() != blade) break;
			class_2338 pos = hit.pos;
			class_2680 state = world.method_8320(pos);
			// Skips a block whose state changed since the scan, a position already handled, and a
			// contact blocked from the eye.
			if (state != hit.state || tried.contains(pos) || !unobstructed(world, player, blade, context, eye, hit.point))
				continue;
			tried.add(pos);
			class_2338 other = GrassTargets.otherHalf(world, pos, state);
			// Marking the other half of a tall plant prevents a second attempt after the pair is
			// broken from one half.
			if (other != null) tried.add(other);
			if (breakAndPublish(player, pos, state, normal, planePoint, () -> player.field_13974.method_14266(pos))
					&& !world.method_8320(pos).method_27852(state.method_26204())) removed++;
		}
		return removed;
	}

	/**
	 * Returns a point inside the box lying on the plane through point, near axisPoint, or null
	 * when the plane does not cross the box by more than CUT_MARGIN.
	 */
	private static @Nullable class_243 planeContact(class_238 box, class_243 normal, class_243 point, class_243 axisPoint) {
		// low is the box corner farthest on the normal's negative side and high is its mirror
		// through the center, so from and to are the box's extreme signed distances from the
		// plane.
		class_243 low = new class_243(normal.field_1352 >= 0.0 ? box.field_1323 : box.field_1320,
				normal.field_1351 >= 0.0 ? box.field_1322 : box.field_1325,
				normal.field_1350 >= 0.0 ? box.field_1321 : box.field_1324);
		class_243 high = box.method_1005().method_1021(2.0).method_1020(low);
		double from = low.method_1020(point).method_1026(normal);
		double to = high.method_1020(point).method_1026(normal);
		// Both sides must stick out past the margin: from below -0.015 and to above 0.015.
		if (from >= -CUT_MARGIN || to <= CUT_MARGIN) return null;
		// Projects axisPoint onto the plane, then clamps it into the box; the clamping can move it
		// off the plane.
		class_243 projected = axisPoint.method_1020(normal.method_1021(axisPoint.method_1020(point).method_1026(normal)));
		class_243 nearest = new class_243(class_3532.method_15350(projected.field_1352, box.field_1323, box.field_1320),
				class_3532.method_15350(projected.field_1351, box.field_1322, box.field_1325),
				class_3532.method_15350(projected.field_1350, box.field_1321, box.field_1324));
		double distance = nearest.method_1020(point).method_1026(normal);
		// Signed distance changes linearly along a segment, so moving toward the corner on the
		// other side by t = distance / (distance − extreme) lands on the plane. For example,
		// distance 0.3 and from −0.2 give t = 0.6, and 0.3 + 0.6 × (−0.5) = 0. The box is convex,
		// so the point stays inside it.
		if (distance > 0.0) return nearest.method_35590(low, distance / (distance - from));
		if (distance < 0.0) return nearest.method_35590(high, distance / (distance - to));
		return nearest;
	}

	/**
	 * The contact counts as reachable only if both the outline trace and a collision-shape trace
	 * along the same eye-to-contact segment miss.
	 */
	private static boolean unobstructed(class_3218 world, class_3222 player, class_1799 blade,
			class_3726 context, class_243 eye, class_243 contact) {
		// Cuttable blocks are transparent to the outline trace; every other block still occludes.
		class_3965 outline = world.method_17742(new class_3959(eye, contact, class_3959.class_3960.field_17559,
				class_3959.class_242.field_1348, player) {
			@Override
			public class_265 method_17748(class_2680 state, class_1922 view, class_2338 pos) {
				return GrassTargets.canCut(view, pos, state, blade, context) ? class_259.method_1073()
						: super.method_17748(state, view, pos);
			}
		});
		return outline.method_17783() == class_239.class_240.field_1333 && world
				.method_17742(new class_3959(eye, contact, class_3959.class_3960.field_17558,
						class_3959.class_242.field_1348, player)).method_17783() == class_239.class_240.field_1333;
	}

	/** Returns the swing end and a plane point just inside the selected block, or null if the trace misses it. */
	public static @Nullable Continuation continuation(class_3222 player, class_2338 selected, class_243 look) {
		class_243 start = player.method_33571();
		class_243 limit = start.method_1019(look.method_1021(reach(player)));
		class_3965 hit = firstHit(player, start, limit);
		if (hit.method_17783() != class_239.class_240.field_1332 || !hit.method_17777().equals(selected)) return null;
		class_3218 world = player.method_51469();
		class_265 shape = world.method_8320(selected).method_26172(world, selected, class_3726.method_16195(player));
		// An empty outline shape falls back to the block center; otherwise the center of the
		// shape's bounding box, moved from block-local to world coordinates.
		class_243 center = shape.method_1110() ? class_243.method_24953(selected)
				: shape.method_1107().method_1005().method_1019(class_243.method_24954(selected));
		// Lerp factor 0.1: a hit 0.5 from the center ends up 0.45 from it.
		return new Continuation(limit, hit.method_17784().method_35590(center, 0.1));
	}

	/**
	 * Judged with the player's current main-hand stack and shape context.
	 */
	public static boolean canCut(class_3222 player, class_2338 pos, class_2680 state) {
		class_3218 world = player.method_51469();
		return GrassTargets.canCut(world, pos, state, player.method_6047(), class_3726.method_16195(player));
	}

	public static boolean breakAndPublish(class_3222 player, class_2338 pos, class_2680 state, class_243 normal,
			BooleanSupplier breakBlock) {
		// Without a plane point, publish sends a NaN offset and recipients get at most v2.
		return breakAndPublish(player, pos, state, normal, null, breakBlock);
	}

	// Both halves of a tall plant must be modifiable before the break is attempted.
	public static boolean breakAndPublish(class_3222 player, class_2338 pos, class_2680 state, class_243 normal,
			@Nullable class_243 planePoint, BooleanSupplier breakBlock) {
		class_3218 world = player.method_51469();
		class_2338 otherPos = GrassTargets.otherHalf(world, pos, state);
		if (!canModify(player, world, pos) || otherPos != null && !canModify(player, world, otherPos)) return false;
		// The other half's state is read before the break, since breaking one half can remove
		// both.
		class_2680 other = otherPos == null ? null : world.method_8320(otherPos);
		// breakBlock performs the actual break; its result is returned even when nothing is
		// published.
		boolean accepted = breakBlock.getAsBoolean();
		// Nothing is published if the break was refused or the same block still stands at pos.
		if (!accepted || world.method_8320(pos).method_27852(state.method_26204())) return accepted;
		// If the other half survived, the cut is reported as a single block.
		if (other != null && world.method_8320(otherPos).method_27852(other.method_26204())) other = null;
		GrassCut.publish(player, pos, state, other, normal, planePoint);
		return accepted;
	}

	private static boolean canModify(class_3222 player, class_3218 world, class_2338 pos) {
		// Requires that the world lets the player modify pos and that the current game mode does
		// not restrict breaking there.
		return world.method_8505(player, pos) && !player.method_21701(world, pos,
				player.field_13974.method_14257());
	}

	private static class_3965 firstHit(class_3222 player, class_243 start, class_243 end) {
		class_3218 world = player.method_51469();
		class_3965 outline = world.method_17742(
				new class_3959(start, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
		// Outline shapes are traced first; the collision trace only runs up to the outline hit,
		// and any collision hit before it wins.
		if (outline.method_17783() != class_239.class_240.field_1332) return outline;
		class_3965 collider = world.method_17742(new class_3959(start, outline.method_17784(),
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
		return collider.method_17783() == class_239.class_240.field_1332 ? collider : outline;
	}

	static double reach(class_3222 player) {
		// Creative mode gets 5.0 blocks; every other mode gets 4.5.
		return player.field_13974.method_14268() ? CREATIVE_REACH : SURVIVAL_REACH;
	}

	/**
	 * One scan candidate: position, the state seen during the scan (rechecked before breaking),
	 * the contact point, and its squared distance from the eye used for ordering.
	 */
	private record Intersection(class_2338 pos, class_2680 state, class_243 point, double distanceSquared) {}

	public record Continuation(class_243 end, class_243 planePoint) {}
}
