/*
 * Runs the server side of grass cutting plus the matching packet decoder for receivers. Aim
 * packets are checked and stored per player in HINTS for takeAim to consume. Sword swing packets
 * are limited to one per player per tick and turned into a blade plane that GrassPath.cutPlane
 * cuts along. GrassPath reports each successful removal to publish. publish normalizes the cut and
 * sends it to every tracking player in the richest of three wire versions they can receive, and
 * the read methods decode those versions. register must run before any of this so the receivers
 * exist and both maps are emptied on disconnect and server stop.
 */
package dev.galbedex;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A grass cut sent from the server to the players tracking the cut block. */
public record GrassCut(class_2338 pos, class_2680 bottom, @Nullable class_2680 top, float yaw, class_243 normal,
		double planeOffset) {
	/**
	 * Three wire versions of the cut packet. v1 carries position, states and yaw, v2 adds the
	 * normal, and v3 also adds the plane offset.
	 */
	public static final class_2960 ID = new class_2960("arc_slice", "grass_cut_v1");
	public static final class_2960 DIRECTIONAL_ID = new class_2960("arc_slice", "grass_cut_v2");
	public static final class_2960 PLANE_ID = new class_2960("arc_slice", "grass_cut_v3");
	public static final class_2960 AIM_ID = new class_2960("arc_slice", "grass_aim_v1");
	public static final class_2960 SWORD_SWING_ID = new class_2960("arc_slice", "grass_swing_v1");
	private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
	/**
	 * Read once at class load from a JVM system property; when true, publish logs each cut.
	 */
	private static final boolean LOG_FRAGMENTS = Boolean.getBoolean("arc_slice.log_fragments");
	private static final class_243 UP = new class_243(0.0, 1.0, 0.0);
	/**
	 * About 0.574. A client-reported look is kept only if its dot product with the server's unit
	 * look vector is at least this, i.e. within 55 degrees.
	 */
	private static final double AIM_COSINE = Math.cos(Math.toRadians(55.0));
	// Latest client aim hint and last sword swing tick per player; weak keys drop discarded players.
	private static final Map<class_3222, AimHint> HINTS = new WeakHashMap<>();
	private static final Map<class_3222, Integer> LAST_SWING = new WeakHashMap<>();

	static void register() {
		ServerPlayNetworking.registerGlobalReceiver(AIM_ID, (server, player, handler, buffer, sender) -> {
			// A block position packed as a long (8 bytes) plus four floats (16 bytes) is exactly
			// 24 bytes; any other length is dropped unread.
			if (buffer.readableBytes() != 24) return;
			class_2338 pos = buffer.method_10811();
			float horizontal = buffer.readFloat();
			float vertical = buffer.readFloat();
			float yaw = buffer.readFloat();
			float pitch = buffer.readFloat();
			// Rejects non-finite values, out-of-range angles and a swing direction whose length
			// differs from 1 by more than 0.01; for example (0.6, 0.8) passes.
			if (!Float.isFinite(horizontal) || !Float.isFinite(vertical) || !Float.isFinite(yaw)
					|| !Float.isFinite(pitch) || Math.abs(pitch) > 90 || Math.abs(yaw) > 180
					|| Math.abs(Math.hypot(horizontal, vertical) - 1.0) > 0.01) return;
			// Fabric runs this handler on the network thread, so the map write is deferred to the
			// server thread. The hint records the world and server tick for takeAim's freshness
			// check, and a newer hint replaces the old one.
			server.execute(() -> HINTS.put(player, new AimHint(pos, player.method_37908().method_27983(),
					server.method_3780(), horizontal, vertical, yaw, pitch)));
		});
		ServerPlayNetworking.registerGlobalReceiver(SWORD_SWING_ID, (server, player, handler, buffer, sender) -> {
			// Two doubles (16 bytes) plus two floats (8 bytes) make 24 bytes.
			if (buffer.readableBytes() != 24) return;
			double horizontal = buffer.readDouble();
			double vertical = buffer.readDouble();
			float yaw = buffer.readFloat();
			float pitch = buffer.readFloat();
			double length = Math.hypot(horizontal, vertical);
			if (!Double.isFinite(length) || Math.abs(length - 1.0) > 0.01 || !Float.isFinite(yaw)
					|| !Float.isFinite(pitch) || Math.abs(yaw) > 180 || Math.abs(pitch) > 90) return;
			server.execute(() -> {
				// Rechecked on the server thread: the swing is ignored if the player reconnected
				// under a new handler, was removed, is using an item, is dead, is a spectator or
				// no longer holds a sword.
				if (player.field_13987 != handler || player.method_31481() || player.method_6115()
						|| !player.method_5805() || player.method_7325() || !SwordStrike.isSword(player.method_6047())) return;
				int tick = server.method_3780();
				// put returns the previous tick, or null on a first swing. A second swing in the
				// same tick is therefore dropped, so at most one per player per tick reaches
				// swordSwing.
				if (Integer.valueOf(tick).equals(LAST_SWING.put(player, tick))) return;
				swordSwing(player, horizontal, vertical, yaw, pitch);
			});
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Both maps are cleared explicitly on disconnect rather than waiting for weak keys to
			// be collected.
			HINTS.remove(handler.field_14140);
			LAST_SWING.remove(handler.field_14140);
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			// Empties both maps when the server stops, so nothing carries over to a later server
			// in the same process.
			HINTS.clear();
			LAST_SWING.clear();
		});
	}

	private static void swordSwing(class_3222 player, double horizontal, double vertical, float yaw,
			float pitch) {
		// If the client look strays more than 55 degrees from the server's, both the look and the
		// yaw used for the right vector fall back to server values.
		class_243 look = class_243.method_1030(pitch, yaw);
		class_243 serverLook = player.method_5828(1.0F);
		if (look.method_1026(serverLook) < AIM_COSINE) {
			look = serverLook;
			yaw = player.method_36454();
		}
		// Horizontal right vector at yaw + 90. Crossing it with look gives the screen-up axis, and
		// (horizontal, vertical) weights these two into the swing direction across the view.
		class_243 right = class_243.method_1030(0.0F, yaw + 90.0F);
		class_243 up = right.method_1036(look).method_1029();
		class_243 direction = right.method_1021(horizontal).method_1019(up.method_1021(vertical));
		// The blade plane contains both the look and the swing direction, so its normal is their
		// cross product. cutPlane gets the eye as plane point and eye + look × reach as the end.
		class_243 normal = look.method_1036(direction).method_1029();
		class_243 eye = player.method_33571();
		GrassPath.cutPlane(player, eye.method_1019(look.method_1021(GrassPath.reach(player))), normal, eye);
	}

	/** Consumes the player's aim hint if it matches the clicked block and world and is at most two ticks old. */
	public static Swing takeAim(class_3222 player, class_2338 clicked) {
		class_243 serverLook = player.method_5828(1.0F);
		// The hint is removed before any check, so a stale or mismatched hint is discarded rather
		// than kept for a later click.
		AimHint hint = HINTS.remove(player);
		int now = player.method_51469().method_8503().method_3780();
		// Rejected when missing, for another block or world, or more than two ticks old: a hint
		// from tick 100 is used at tick 102 but not at 103. The fallback is the server look with
		// an upward normal, i.e. a horizontal cut.
		if (hint == null || !hint.pos.equals(clicked) || !hint.world.equals(player.method_37908().method_27983())
				|| now - hint.tick > 2) return new Swing(serverLook, UP);
		class_243 look = class_243.method_1030(hint.pitch, hint.yaw);
		if (look.method_1026(serverLook) < AIM_COSINE) return new Swing(serverLook, UP);
		// A nearly pure horizontal swing (|vertical| < 0.001) keeps the upward normal instead of
		// computing a cross product.
		if (Math.abs(hint.vertical) < 0.001) return new Swing(look, UP);
		class_243 right = class_243.method_1030(0.0F, hint.yaw + 90.0F);
		class_243 up = right.method_1036(look).method_1029();
		class_243 direction = right.method_1021(hint.horizontal).method_1019(up.method_1021(hint.vertical));
		// Same construction as swordSwing, except the resulting normal is flipped to point upward.
		return new Swing(look, upright(look.method_1036(direction).method_1029()));
	}

	public static void publish(class_3222 player, class_2338 clicked, class_2680 state, @Nullable class_2680 other,
			class_243 normal, @Nullable class_243 planePoint) {
		// A tall plant is always reported with pos at its lower half: if the clicked state is the
		// upper half, pos moves down and the two states swap.
		class_2338 pos = clicked;
		class_2680 bottom = state;
		class_2680 top = other;
		if (other != null && state.method_11654(class_2741.field_12533) == class_2756.field_12609) {
			pos = clicked.method_10074();
			bottom = other;
			top = state;
		}
		// Flipping the normal upward here matches what read does on receipt, so sender and
		// receiver agree on the sign of the offset.
		class_243 orientedNormal = upright(normal);
		// Signed distance of the plane from the block's minimum corner along the normal. For
		// example, normal (0,1,0) with a plane point at pos.y + 0.4 gives 0.4; NaN when there is
		// no plane point.
		double offset = planePoint == null ? Double.NaN
				: planePoint.method_1020(class_243.method_24954(pos)).method_1026(orientedNormal);
		// Yaw is wrapped into the -180..180 degree range.
		GrassCut cut = new GrassCut(pos, bottom, top, class_3532.method_15393(player.method_36454()), orientedNormal,
				offset);
		// Players tracking the block plus the cutter; the set drops the cutter if it also appears
		// among the trackers.
		Set<class_3222> audience = new HashSet<>(PlayerLookup.tracking(player.method_51469(), pos));
		audience.add(player);
		for (class_3222 recipient : audience) {
			if (recipient.field_13987 == null) continue;
			// Each recipient gets the richest version it registered: v3 only when a plane point
			// exists, else v2, else v1. A recipient supporting none of the three is skipped.
			boolean plane = planePoint != null && ServerPlayNetworking.canSend(recipient, PLANE_ID);
			boolean directional = plane || ServerPlayNetworking.canSend(recipient, DIRECTIONAL_ID);
			if (!directional && !ServerPlayNetworking.canSend(recipient, ID)) continue;
			class_2540 buffer = PacketByteBufs.create();
			cut.write(buffer, directional, plane);
			ServerPlayNetworking.send(recipient, plane ? PLANE_ID : directional ? DIRECTIONAL_ID : ID, buffer);
		}
		if (LOG_FRAGMENTS)
			LOGGER.info("Arc Slice grass cut pos={} tall={} normal={} offset={}", pos.method_23854(), top != null, cut.normal(), cut.planeOffset());
	}

	/**
	 * Only a negative y flips the normal; y of exactly zero is left as is, so (1,0,0) and (-1,0,0)
	 * both pass unchanged.
	 */
	private static class_243 upright(class_243 normal) {
		return normal.field_1351 < 0.0 ? normal.method_22882() : normal;
	}

	/**
	 * Field order must match read: pos, bottom state id, top state id or -1, yaw, then the normal
	 * for v2 and v3, then the offset for v3 only. The normal is narrowed to floats.
	 */
	private void write(class_2540 buffer, boolean directional, boolean plane) {
		buffer.method_10807(pos);
		buffer.method_10804(class_2248.method_9507(bottom));
		buffer.method_10804(top == null ? -1 : class_2248.method_9507(top));
		buffer.writeFloat(yaw);
		if (directional) {
			buffer.writeFloat((float) normal.field_1352);
			buffer.writeFloat((float) normal.field_1351);
			buffer.writeFloat((float) normal.field_1350);
		}
		if (plane) buffer.writeDouble(planeOffset);
	}

	public static GrassCut read(class_2540 buffer) {
		return read(buffer, false, false);
	}

	public static GrassCut readDirectional(class_2540 buffer) {
		return read(buffer, true, false);
	}

	public static GrassCut readPlane(class_2540 buffer) {
		return read(buffer, true, true);
	}

	private static GrassCut read(class_2540 buffer, boolean directional, boolean plane) {
		class_2338 pos = buffer.method_10811();
		class_2680 bottom = class_2248.method_9531(buffer.method_10816());
		int upperState = buffer.method_10816();
		class_2680 top = upperState == -1 ? null : class_2248.method_9531(upperState);
		float yaw = buffer.readFloat();
		class_243 normal = directional ? new class_243(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()) : UP;
		double offset = plane ? buffer.readDouble() : Double.NaN;
		double lengthSquared = normal.method_1027();
		// Rejects an air bottom, a top of a different block, a non-finite yaw, a normal whose
		// squared length lies outside 0.99..1.01 (v1 uses UP, length 1), a non-finite v3 offset
		// and any trailing bytes.
		if (bottom.method_26215() || top != null && !top.method_27852(bottom.method_26204()) || !Float.isFinite(yaw)
				|| !Double.isFinite(lengthSquared) || lengthSquared < 0.99 || lengthSquared > 1.01 || plane && !Double.isFinite(offset)
				|| buffer.isReadable()) throw new IllegalArgumentException("Invalid grass cut packet");
		// Renormalizing removes float rounding. Flipping a downward normal with upright also
		// negates the offset, so n·x = d still describes the same plane. For v1 and v2 the offset
		// stays NaN.
		return new GrassCut(pos, bottom, top, yaw, upright(normal.method_1029()), normal.field_1351 < 0.0 ? -offset : offset);
	}

	/**
	 * Look vector and blade-plane normal chosen by takeAim.
	 */
	public record Swing(class_243 look, class_243 normal) {}

	private record AimHint(class_2338 pos, class_5321<class_1937> world, int tick, float horizontal, float vertical,
			float yaw, float pitch) {}
}
