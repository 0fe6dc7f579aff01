/*
 * Records cursor movement and view angles on every mouse update and turns them into a swipe for
 * each attack, sent to the server as a hint. A key press snapshots the gesture through
 * captureAttack. deferAttack and advanceAttack can then hold the vanilla attack until a short
 * flick's grace finishes. beginAttack and endAttack bracket one attack: inside the bracket,
 * resolve settles a single assessment and takeHint allows one hint. The send methods try the
 * richest channel the server accepts first and fall back to simpler ones, ending with the raw view
 * motion.
 */
package dev.galbedex.client;

import dev.galbedex.GrassCut;
import dev.galbedex.GrassTargets;
import dev.galbedex.SliceEffect;
import dev.galbedex.SwordStrike;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_746;

/**
 * Turns recent mouse movement into the swipe of an attack and sends it to the server as the hint
 * for that hit. The swipe is resolved once per attack and shared by every send inside it, and at
 * most one hint goes out per attack.
 */
@Environment(EnvType.CLIENT)
final class SwipeSampler {
	/** The server drops view motion beyond ±110 degrees. */
	private static final float MAX_VIEW_DELTA = 110.0F;
	private final SwipeGesture gesture = new SwipeGesture();
	/**
	 * Yaw and pitch at each sample, oldest first, trimmed by the same window and count as the
	 * gesture, so viewMotion can compare against the start of the swipe.
	 */
	private final Deque<Look> looks = new ArrayDeque<>();
	/**
	 * The player the samples belong to; a different player makes sample discard everything
	 * recorded so far.
	 */
	private class_746 player;
	// Taken when the attack key was pressed; the next attack uses it, finishInputEvents drops it.
	private SwipeGesture.Assessment captured;
	// A flick that started too short, with the vanilla attack held back until it is done.
	private SwipeGesture.Grace grace;
	/**
	 * The vanilla attack held by deferAttack; advanceAttack runs it once the grace is done.
	 */
	private Runnable heldAttack;
	/**
	 * The entity under the crosshair when the attack was held, or null if the crosshair was not on
	 * an entity.
	 */
	private class_1297 heldTarget;
	/**
	 * True between beginAttack and endAttack; only then does resolve cache its result and takeHint
	 * refuse a second hint.
	 */
	private boolean attacking;
	private SwipeGesture.Assessment resolved;
	private boolean hintSent;

	/** Every mouse update, zero deltas included: raw cursor pixels, up positive. */
	void sample(class_746 player, double right, double up) {
		// A new player instance starts from an empty history, so movement never carries over from
		// a previous player.
		if (player != this.player) {
			clear();
			this.player = player;
		}
		long now = System.nanoTime();
		gesture.sample(now, right, up);
		looks.addLast(new Look(now, player.method_36454(), player.method_36455()));
		// The deque is never empty here because a look was just added, so peekFirst cannot return
		// null.
		while (now - looks.peekFirst().time() > SwipeGesture.WINDOW_NANOS
				|| looks.size() > SwipeGesture.MAX_SAMPLES) looks.removeFirst();
	}

	void captureAttack(class_310 client) {
		captured = gesture.assess(System.nanoTime(), SwipeSettings.sensitivity());
	}

	/** Holds the vanilla attack back while a blade flick that started too short may still finish. */
	boolean deferAttack(class_310 client, Runnable attack) {
		// Nothing is held if a grace is already running, no press was captured, the capture needs
		// no grace, or the main-hand item is not a blade.
		if (grace != null || captured == null || captured.grace() == null || client.field_1724 == null
				|| !GrassTargets.isBlade(client.field_1724.method_6047())) return false;
		grace = captured.grace();
		heldAttack = attack;
		heldTarget = client.field_1765 instanceof class_3966 hit ? hit.method_17782() : null;
		// The grace now belongs to the grace field; clearing the capture stops the first block of
		// advanceAttack from feeding the same grace a second time.
		captured = null;
		return true;
	}

	/** Feeds later movement to the grace; once it is done, the held attack runs with its result. */
	void advanceAttack(class_310 client, double right, double up) {
		// Until the tick takes the press, its grace gets the movement; once done, its result is the capture.
		SwipeGesture.Grace pending = grace == null && captured != null ? captured.grace() : null;
		// advance returning false means the grace is done; its final direction, or its rejection
		// when there is none, becomes the capture with no grace left.
		if (pending != null && !pending.advance(System.nanoTime(), right, up)) {
			captured = new SwipeGesture.Assessment(pending.direction(),
					pending.direction() == null ? pending.rejection() : SwipeGesture.Failure.NONE, null);
		}
		// Only a held grace goes on from here, and only on the update that finishes it.
		if (grace == null || grace.advance(System.nanoTime(), right, up)) return;
		SwipeGesture.Direction direction = grace.direction();
		SwipeGesture.Assessment result = new SwipeGesture.Assessment(direction,
				direction == null ? grace.rejection() : SwipeGesture.Failure.NONE, null);
		Runnable attack = heldAttack;
		class_1297 target = heldTarget;
		// The grace is dropped before the attack runs, and the result carries no grace. A
		// deferAttack reached from inside the attack therefore returns false and lets the attack
		// through.
		cancelGrace();
		// The crosshair may have left the practice target while the attack was held.
		if (target != null && !(client.field_1765 instanceof class_3966 hit && hit.method_17782() == target)) {
			SwordPractice.departed(client, target);
		}
		// The result stands as the capture only while the attack runs, so resolve uses it; the
		// finally block keeps it from leaking into a later attack if the attack throws.
		captured = result;
		try {
			attack.run();
		} finally {
			captured = null;
		}
	}

	void cancelGrace() {
		grace = null;
		heldAttack = null;
		heldTarget = null;
	}

	void beginAttack() {
		attacking = true;
		resolved = null;
		hintSent = false;
	}

	void endAttack() {
		attacking = false;
		resolved = null;
		hintSent = false;
		captured = null;
	}

	void finishInputEvents() {
		captured = null;
	}

	void clear() {
		gesture.clear();
		looks.clear();
		player = null;
		captured = null;
		cancelGrace();
		endAttack();
	}

	/** Sends the hint for a hit on a living target; the swipe is set only for blades. */
	AttackResult send(class_746 player, class_1309 target, class_243 bladeContact) {
		SwipeGesture.Assessment assessment = resolve();
		class_1799 stack = player.method_6047();
		class_243 swipe = GrassTargets.isBlade(stack) ? swipe(assessment) : null;
		// Outside an attack every call sends. Inside one, only the first call does, although the
		// swipe and result are still returned.
		if (takeHint()) {
			boolean sword = SwordStrike.isSword(stack);
			int id = target.method_5628();
			float yaw = class_3532.method_15393(player.method_36454());
			float pitch = player.method_36455();
			// The exact channel also needs the contact point; it carries the swipe as doubles plus
			// the look toward the contact and the camera look.
			boolean sent = swipe != null && bladeContact != null && send(sword
					? SliceEffect.EXACT_SWIPE_TRAJECTORY_ID : SliceEffect.EXACT_AXE_SWIPE_TRAJECTORY_ID, buffer -> {
				Look contact = aim(player, bladeContact);
				buffer.method_10804(id).writeDouble(swipe.field_1352).writeDouble(swipe.field_1351);
				buffer.writeFloat(contact.yaw()).writeFloat(contact.pitch()).writeFloat(yaw).writeFloat(pitch);
			});
			// Falls back to the float swipe channel when the exact one was skipped or the server
			// cannot receive it.
			sent = sent || swipe != null && send(sword
					? SliceEffect.SWIPE_TRAJECTORY_ID : SliceEffect.AXE_SWIPE_TRAJECTORY_ID, buffer ->
					buffer.method_10804(id).writeFloat((float) swipe.field_1352).writeFloat((float) swipe.field_1351)
							.writeFloat(yaw).writeFloat(pitch));
			// With no swipe, or no swipe channel open, the hint is how far the view turned over
			// the window, limited to ±110 degrees.
			if (!sent) {
				Look motion = viewMotion(player);
				send(SliceEffect.TRAJECTORY_ID, buffer -> buffer.method_10804(id).writeFloat(motion.yaw())
						.writeFloat(motion.pitch()).writeFloat(yaw).writeFloat(pitch));
			}
		}
		// The failure is reported even when no hint went out, such as for a second hit in the same
		// attack.
		return new AttackResult(swipe, assessment.failure());
	}

	/** Sends the swipe for the grass block the player attacks, aimed at the contact when known. */
	class_243 sendGrass(class_746 player, class_2338 pos, class_243 contact) {
		class_243 swipe = swipe(resolve());
		// No swipe means no grass hint, and the hint slot is not spent.
		if (swipe != null && takeHint()) {
			Look aim = contact == null ? camera(player) : aim(player, contact);
			send(GrassCut.AIM_ID, buffer -> {
				buffer.method_10807(pos);
				buffer.writeFloat((float) swipe.field_1352).writeFloat((float) swipe.field_1351)
						.writeFloat(aim.yaw()).writeFloat(aim.pitch());
			});
		}
		return swipe;
	}

	/** Sends a sword swing through grass with nothing living under the crosshair. */
	class_243 sendSwordGrass(class_746 player) {
		class_243 swipe = swipe(resolve());
		if (swipe != null && takeHint()) {
			Look camera = camera(player);
			send(GrassCut.SWORD_SWING_ID, buffer -> buffer.writeDouble(swipe.field_1352).writeDouble(swipe.field_1351)
					.writeFloat(camera.yaw()).writeFloat(camera.pitch()));
		}
		return swipe;
	}

	private SwipeGesture.Assessment resolve() {
		// A cached assessment exists only inside an attack, so every send within one sees the same
		// swipe.
		if (resolved != null) return resolved;
		SwipeGesture.Assessment assessment = captured != null
				? captured
				: gesture.assess(System.nanoTime(), SwipeSettings.sensitivity());
		// Outside an attack each call measures afresh and nothing is kept.
		if (attacking) resolved = assessment;
		return assessment;
	}

	private boolean takeHint() {
		if (hintSent) return false;
		// Outside an attack hintSent stays false, so the next call may send again.
		hintSent = attacking;
		return true;
	}

	private static class_243 swipe(SwipeGesture.Assessment assessment) {
		SwipeGesture.Direction direction = assessment.direction();
		return direction == null ? null : new class_243(direction.horizontal(), direction.vertical(), 0.0);
	}

	private static boolean send(class_2960 channel, Consumer<class_2540> writer) {
		// False tells the caller the server does not listen on this channel, which lets send fall
		// through to an older format.
		if (!ClientPlayNetworking.canSend(channel)) return false;
		class_2540 buffer = PacketByteBufs.create();
		writer.accept(buffer);
		ClientPlayNetworking.send(channel, buffer);
		return true;
	}

	private static Look camera(class_746 player) {
		return new Look(0L, class_3532.method_15393(player.method_36454()), player.method_36455());
	}

	/** The look from the player's eye to a point; the camera's look when the point is the eye. */
	private static Look aim(class_746 player, class_243 point) {
		class_243 direction = point.method_1020(player.method_33571());
		double length = direction.method_1033();
		// The negated test also catches a NaN length, falling back to the camera look.
		if (!(length > 1.0e-6)) return camera(player);
		// Yaw 0 faces +Z and a point toward +X gives −90 degrees. Pitch is positive downward: a
		// point straight below gives asin(1) = 90.
		float yaw = (float) Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350));
		float pitch = (float) Math.toDegrees(Math.asin(class_3532.method_15350(-direction.field_1351 / length, -1.0, 1.0)));
		return new Look(0L, class_3532.method_15393(yaw), pitch);
	}

	/** How far the view turned over the gesture window. */
	private Look viewMotion(class_746 player) {
		long now = System.nanoTime();
		for (Look look : looks) {
			// Looks run oldest first, so the first one still inside the window is the earliest
			// view of the swipe.
			if (now - look.time() > SwipeGesture.WINDOW_NANOS) continue;
			// Wrapping gives the short way round: a look at 350 degrees that is now at 10 gives 10
			// − 350 = −340, wrapped to 20.
			float yaw = class_3532.method_15393(player.method_36454() - look.yaw());
			float pitch = player.method_36455() - look.pitch();
			return new Look(now, class_3532.method_15363(yaw, -MAX_VIEW_DELTA, MAX_VIEW_DELTA),
					class_3532.method_15363(pitch, -MAX_VIEW_DELTA, MAX_VIEW_DELTA));
		}
		// No look inside the window means no measurable turn, so zero motion is sent.
		return new Look(now, 0.0F, 0.0F);
	}

	@Environment(EnvType.CLIENT)
	private record Look(long time, float yaw, float pitch) {
	}

	@Environment(EnvType.CLIENT)
	record AttackResult(class_243 swipe, SwipeGesture.Failure failure) {
	}
}
