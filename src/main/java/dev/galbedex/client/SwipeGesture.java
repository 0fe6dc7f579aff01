/*
 * Turns raw pointer deltas into a swipe decision. sample stores each nonzero delta as a timed step
 * in a deque bounded by a 140 ms window and by MAX_SAMPLES. assess walks the steps from newest to
 * oldest, growing a cumulative displacement while it stays straight, long, fast and inside a
 * narrow direction cone, and returns the longest accepted direction or a failure reason. When
 * recent movement is too short but plausible, it returns a Grace that the caller feeds further
 * deltas through advance for up to 35 ms.
 */
package dev.galbedex.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Detects a quick, straight swipe from recent pointer movement samples. */
@Environment(EnvType.CLIENT)
final class SwipeGesture {
	static final long WINDOW_NANOS = 140_000_000L;
	static final int MAX_SAMPLES = 2048;
	private static final long RECENT_NANOS = 110_000_000L;
	private static final long MAX_PAUSE_NANOS = 35_000_000L;
	private static final long MAX_SAMPLE_INTERVAL_NANOS = 16_000_000L;
	/**
	 * 4e-7 units per nanosecond is 400 adjusted units per second, so a prefix spanning 20 ms must
	 * cover at least 8 units.
	 */
	private static final double MIN_UNITS_PER_NANOSECOND = 4e-07;
	private static final double MIN_DISPLACEMENT = 10.0;
	private static final double MAX_TRAVEL = 234.0;
	private static final double MIN_STRAIGHTNESS = 0.72;
	/**
	 * This is the cosine of 22.5 degrees, about 0.924. Every longer prefix must point within that
	 * angle of the first accepted direction.
	 */
	private static final double MIN_DIRECTION_DOT = Math.cos(Math.PI / 8);
	private static final long GRACE_NANOS = 35_000_000L;
	private static final long PARTIAL_RECENCY_NANOS = 25_000_000L;
	private final Deque<Step> steps = new ArrayDeque<>();
	private boolean sampled;
	private long lastTime;

	/** Records a movement delta as a timed step, dropping steps older than the window. */
	void sample(long now, double horizontal, double vertical) {
		while (!steps.isEmpty() && now - steps.peekFirst().start() > WINDOW_NANOS) steps.removeFirst();
		// The first call after construction or clear only records the time. A step's start is now
		// minus the gap since the previous sample, clamped to between 1 ns and 16 ms, so a delta
		// after 50 ms idle counts as a 16 ms step.
		long elapsed = now - lastTime;
		if (sampled && elapsed >= 0 && (horizontal != 0 || vertical != 0)) {
			double distance = Math.hypot(horizontal, vertical);
			long start = now - Math.max(1, Math.min(elapsed, MAX_SAMPLE_INTERVAL_NANOS));
			steps.addLast(new Step(start, now, horizontal, vertical, distance));
			if (steps.size() > MAX_SAMPLES) steps.removeFirst();
		}
		sampled = true;
		lastTime = now;
	}

	Assessment assess(long now, double sensitivity) {
		Step latest = steps.peekLast();
		if (latest == null || now - latest.end() > RECENT_NANOS) {
			return new Assessment(null, Failure.NO_MOTION, null);
		}
		double horizontal = 0;
		double vertical = 0;
		double travel = 0;
		long latestEnd = latest.end();
		long end = latestEnd;
		Direction first = null;
		Direction best = null;
		Failure failure = Failure.IRREGULAR;
		Grace grace = null;
		for (Iterator<Step> iterator = steps.descendingIterator(); iterator.hasNext(); ) {
			Step step = iterator.next();
			// The walk stops at a step outside the window, at a gap of more than 35 ms between
			// this step's end and the start of the newer step, or where total travel would exceed
			// MAX_TRAVEL.
			if (now - step.start() > WINDOW_NANOS || end - step.end() > MAX_PAUSE_NANOS
					|| travel + step.distance() > MAX_TRAVEL) {
				break;
			}
			horizontal += step.horizontal();
			vertical += step.vertical();
			travel += step.distance();
			end = step.start();
			Failure stepFailure = failure(horizontal, vertical, travel, latestEnd - end, sensitivity);
			Direction direction = stepFailure == Failure.NONE ? normalize(horizontal, vertical) : null;
			// Until some prefix passes, failure tracks the latest prefix's reason and best stays
			// null. Once a prefix passes, its direction becomes the reference, and each longer
			// prefix must also pass and stay inside the cone.
			if (first == null) {
				first = direction;
				failure = stepFailure;
				if (grace == null && failure == Failure.TOO_SHORT && now - latestEnd <= PARTIAL_RECENCY_NANOS
						&& plausibleStart(horizontal, vertical, travel, latestEnd - end, sensitivity)) {
					grace = new Grace(now, horizontal, vertical, travel, sensitivity);
				}
			} else if (direction == null || first.dot(direction) < MIN_DIRECTION_DOT) {
				break;
			}
			best = direction;
		}
		// With no passing prefix, the reason from the longest prefix examined is returned, or
		// TOO_SHORT when a grace was opened.
		if (best == null) return new Assessment(null, grace == null ? failure : Failure.TOO_SHORT, grace);
		return new Assessment(best, Failure.NONE, null);
	}

	private static boolean plausibleStart(double horizontal, double vertical, double travel, long duration,
			double sensitivity) {
		// A looser start test for opening a grace: half the minimum displacement, 55% of the speed
		// threshold, and at most 35 ms elapsed.
		double displacement = Math.hypot(horizontal, vertical);
		double adjusted = displacement * sensitivity;
		return duration <= MAX_PAUSE_NANOS
				&& adjusted >= MIN_DISPLACEMENT * 0.5
				&& displacement >= travel * MIN_STRAIGHTNESS
				&& adjusted >= MIN_UNITS_PER_NANOSECOND * duration * 0.55;
	}

	private static Failure failure(double horizontal, double vertical, double travel, long duration,
			double sensitivity) {
		double displacement = Math.hypot(horizontal, vertical);
		double adjusted = displacement * sensitivity;
		// Example with sensitivity 1: a displacement of 12 over a travel of 15 passes straightness
		// (12 ≥ 10.8) and length (12 ≥ 10), and over 20 ms it needs only 8 for speed.
		if (displacement < travel * MIN_STRAIGHTNESS) return Failure.IRREGULAR;
		if (adjusted < MIN_DISPLACEMENT) return Failure.TOO_SHORT;
		if (adjusted < MIN_UNITS_PER_NANOSECOND * duration) return Failure.TOO_SLOW;
		return Failure.NONE;
	}

	private static Direction normalize(double horizontal, double vertical) {
		double displacement = Math.hypot(horizontal, vertical);
		return new Direction(horizontal / displacement, vertical / displacement);
	}

	void clear() {
		steps.clear();
		sampled = false;
	}

	@Environment(EnvType.CLIENT)
	private record Step(long start, long end, double horizontal, double vertical, double distance) {
	}

	@Environment(EnvType.CLIENT)
	record Direction(double horizontal, double vertical) {
		double dot(Direction other) {
			return horizontal * other.horizontal + vertical * other.vertical;
		}
	}

	@Environment(EnvType.CLIENT)
	record Assessment(Direction direction, Failure failure, Grace grace) {
	}

	@Environment(EnvType.CLIENT)
	enum Failure { NONE, NO_MOTION, TOO_SHORT, TOO_SLOW, IRREGULAR }

	/** A short continuation of a too-short initial movement into a full, stable swipe. */
	@Environment(EnvType.CLIENT)
	static final class Grace {
		private final long deadline;
		private final Direction initial;
		private final double sensitivity;
		private double horizontal;
		private double vertical;
		private double travel;
		private Direction direction;
		private Failure rejection = Failure.TOO_SHORT;

		private Grace(long pressed, double horizontal, double vertical, double travel, double sensitivity) {
			this.deadline = pressed + GRACE_NANOS;
			this.horizontal = horizontal;
			this.vertical = vertical;
			this.travel = travel;
			this.sensitivity = sensitivity;
			this.initial = normalize(horizontal, vertical);
		}

		/**
		 * Returns true to keep waiting. It returns false once the grace ends, which happens at the
		 * deadline, on a rejection, or when direction is set.
		 */
		boolean advance(long now, double addedHorizontal, double addedVertical) {
			if (now - deadline >= 0) return false;
			double added = Math.hypot(addedHorizontal, addedVertical);
			if (added == 0) return true;
			// A delta of at least one adjusted unit that turns more than 60 degrees from the
			// initial direction is rejected. Smaller jitter is added to the totals without this
			// check.
			if (added * sensitivity >= 1 && initial.dot(normalize(addedHorizontal, addedVertical)) < 0.5) {
				rejection = Failure.IRREGULAR;
				return false;
			}
			horizontal += addedHorizontal;
			vertical += addedVertical;
			travel += added;
			if (travel > MAX_TRAVEL) {
				rejection = Failure.IRREGULAR;
				return false;
			}
			// A duration of 0 means the speed test never fails here, so only straightness or
			// length can keep the grace waiting.
			rejection = failure(horizontal, vertical, travel, 0, sensitivity);
			if (rejection != Failure.NONE) return true;
			Direction combined = normalize(horizontal, vertical);
			if (initial.dot(combined) < MIN_DIRECTION_DOT) {
				rejection = Failure.IRREGULAR;
				return false;
			}
			direction = combined;
			return false;
		}

		Direction direction() {
			return direction;
		}

		Failure rejection() {
			return rejection;
		}
	}
}
