/*
 * Carries practice hits on a target dummy between client and server. A client request names a
 * target entity id and an attempt id, and the server keeps one pending request per player in
 * REQUESTS. take later matches that request to a hit on the same entity within REQUEST_TICKS
 * ticks. The outcome goes back as a record written by sendTo and parsed by read with strict
 * checks.
 */
package dev.galbedex;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public record PracticeFeedback(int targetId, int attemptId, Outcome outcome, class_243 direction) {
	public enum Outcome {
		MISS,
		NORMAL,
		SWIPE
	}

	public static final class_2960 REQUEST_ID = new class_2960("arc_slice", "practice_request_v1");
	public static final class_2960 RESULT_ID = new class_2960("arc_slice", "practice_result_v1");
	private static final class_2960 DUMMY_ID =
			new class_2960("dummmmmmy", "target_dummy");
	/**
	 * take accepts a hit at most this many ticks after the request was stored: stored at tick 100
	 * and taken at 102 passes, while taken at 103 returns -1.
	 */
	private static final int REQUEST_TICKS = 2;
	/**
	 * Keyed weakly by player with one Pending each, so a newer request replaces the older one.
	 * Entries are also dropped on disconnect and when the server stops.
	 */
	private static final Map<class_3222, Pending> REQUESTS =
			new WeakHashMap<>();

	static void register() {
		ServerPlayNetworking.registerGlobalReceiver(REQUEST_ID,
				(server, player, handler, buffer, sender) -> {
					// Two var-ints: between 2 and 10 bytes.
					if (buffer.readableBytes() < 2 || buffer.readableBytes() > 10) {
						return;
					}

					int targetId;
					int attemptId;
					try {
						targetId = buffer.method_10816();
						attemptId = buffer.method_10816();
					} catch (RuntimeException invalidPacket) {
						return;
					}
					// Negative ids and leftover bytes end the request without a reply.
					if (targetId < 0 || attemptId < 0 || buffer.isReadable()) {
						return;
					}

					// The entity lookup and the map write are deferred to the server thread. The
					// first check drops the request if the player's field_13987 is no longer the
					// handler it arrived on.
					server.execute(() -> {
						if (player.field_13987 != handler
								|| !ServerPlayNetworking.canSend(player, RESULT_ID)) {
							return;
						}

						class_1297 target = player.method_51469().method_8469(targetId);
						if (isDummy(target)) {
							REQUESTS.put(player, new Pending(
									target, attemptId, server.method_3780()));
						}
					});
				});

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
				REQUESTS.remove(handler.field_14140));
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> REQUESTS.clear());
	}

	public static boolean isDummy(class_1297 entity) {
		return entity != null && DUMMY_ID.equals(class_7923.field_41177.method_10221(entity.method_5864()));
	}

	static int take(class_3222 player, class_1297 target, int tick) {
		// The entry is removed whether or not it matches, so the first take call consumes each
		// request. The target must be the same object, not just an entity with the same id.
		Pending pending = REQUESTS.remove(player);
		return pending != null && pending.target() == target && tick - pending.tick() <= REQUEST_TICKS
				? pending.attemptId() : -1;
	}

	void sendTo(class_3222 player) {
		if (!ServerPlayNetworking.canSend(player, RESULT_ID)) {
			return;
		}

		class_2540 buffer = PacketByteBufs.create();
		// Field order must match read: two var-ints, the Outcome ordinal as one byte, then the x
		// and y of direction as floats. The z component is not sent, and reordering Outcome
		// changes what each byte means.
		buffer.method_10804(targetId).method_10804(attemptId).writeByte(outcome.ordinal());
		buffer.writeFloat((float) direction.field_1352).writeFloat((float) direction.field_1351);
		ServerPlayNetworking.send(player, RESULT_ID, buffer);
	}

	public static PracticeFeedback read(class_2540 buffer) {
		int targetId = buffer.method_10816();
		int attemptId = buffer.method_10816();
		int kind = buffer.readUnsignedByte();
		double right = buffer.readFloat();
		double up = buffer.readFloat();
		// An unsigned byte past the last constant becomes null and is rejected below.
		Outcome outcome = kind < Outcome.values().length ? Outcome.values()[kind] : null;
		// Float rounding is why hits get a 0.01 tolerance. For example, right 0.6 and up 0.8 give
		// length 1.0 and pass, while a NaN component makes length non-finite.
		double length = Math.hypot(right, up);
		// A miss carries no direction; hits carry a unit direction.
		if (targetId < 0 || attemptId < 0 || outcome == null || !Double.isFinite(length)
				|| ((outcome == Outcome.MISS) ? length != 0.0D
				: Math.abs(length - 1.0D) > 1.0E-2D) || buffer.isReadable()) {
			throw new IllegalArgumentException("Invalid practice feedback packet");
		}
		return new PracticeFeedback(targetId, attemptId, outcome, new class_243(right, up, 0.0D));
	}

	private record Pending(class_1297 target, int attemptId, int tick) {
	}
}
