// Stand-in for Minecraft 1.20.1's Entity (intermediary class_1297); not the game's code.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

// A plain entity: id, UUID, type, world, position, rotation, velocity and a box sized by its type.
public abstract class class_1297 implements class_5568 {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private int id = NEXT_ID.getAndIncrement();
	private UUID uuid = UUID.randomUUID();
	private final class_1299<?> type;
	private class_1937 world;
	private double x, y, z;
	private float yaw, pitch;
	private class_243 velocity = class_243.field_1353;
	private class_238 boundingBox;
	private boolean onGround;
	private boolean removed;
	private boolean invisible;
	protected float standingEyeHeight;
	public int field_6012;
	public double field_6038, field_5971, field_5989;
	public float field_5982;
	// Previous pitch (the yaw counterpart is field_5982).
	public float prevPitch;

	public class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
		this.standingEyeHeight = type.method_17686() * 0.85F;
		method_5814(0.0, 0.0, 0.0);
	}

	@Override
	public int method_5628() {
		return id;
	}

	@Override
	public UUID method_5667() {
		return uuid;
	}

	// setId and setUuid: how a client mirrors the server's entity.
	public void method_5838(int id) {
		this.id = id;
	}

	public void method_5826(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public class_238 method_5829() {
		return boundingBox;
	}

	public class_1299<?> method_5864() {
		return type;
	}

	public class_1937 method_37908() {
		return world;
	}

	// Host helper: moves the entity to another world (does not add it there).
	public void setWorld(class_1937 world) {
		this.world = world;
	}

	// setPosition; also resets the previous/render position so nothing interpolates from the origin
	// on the first placement. Later moves keep the previous values until the next tick.
	public void method_5814(double x, double y, double z) {
		boolean first = boundingBox == null;
		this.x = x;
		this.y = y;
		this.z = z;
		float halfWidth = method_17681() / 2.0F;
		this.boundingBox = new class_238(x - halfWidth, y, z - halfWidth, x + halfWidth, y + method_17682(), z + halfWidth);
		if (first) {
			field_6038 = x;
			field_5971 = y;
			field_5989 = z;
		}
	}

	public class_243 method_19538() {
		return new class_243(x, y, z);
	}

	public float method_17681() {
		return type.method_17685();
	}

	public float method_17682() {
		return type.method_17686();
	}

	public float method_5751() {
		return standingEyeHeight;
	}

	public class_243 method_33571() {
		return new class_243(x, y + method_5751(), z);
	}

	// getCameraPosVec: the eye position interpolated from the last tick's position.
	public class_243 method_5836(float tickDelta) {
		return new class_243(class_3532.method_16436(tickDelta, field_6038, x),
				class_3532.method_16436(tickDelta, field_5971, y) + method_5751(),
				class_3532.method_16436(tickDelta, field_5989, z));
	}

	public float method_36454() {
		return yaw;
	}

	public float method_36455() {
		return pitch;
	}

	public void method_36456(float yaw) {
		if (Float.isFinite(yaw)) this.yaw = yaw;
	}

	public void method_36457(float pitch) {
		if (Float.isFinite(pitch)) this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
	}

	public float method_43078() {
		return 0.0F;
	}

	// getRotationVec: yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down.
	public class_243 method_5828(float tickDelta) {
		float p = tickDelta == 1.0F ? pitch : class_3532.method_16439(tickDelta, prevPitch, pitch);
		float w = tickDelta == 1.0F ? yaw : class_3532.method_16439(tickDelta, field_5982, yaw);
		return class_243.method_1030(p, w);
	}

	// raycast from the eye along the look, with outline shapes.
	public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
		class_243 start = method_5836(tickDelta);
		class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
		return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17559,
				includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
	}

	public float method_5871() {
		return 0.0F;
	}

	public class_243 method_18798() {
		return velocity;
	}

	public void method_18799(class_243 velocity) {
		this.velocity = velocity;
	}

	/**
	 * onGround is never set here, so this is always false; the game updates it as the entity
	 * moves.
	 */
	public boolean method_24828() {
		return onGround;
	}

	/**
	 * invisible has no setter here, so this is always false, unlike the game's setInvisible.
	 */
	public boolean method_5767() {
		return invisible;
	}

	public boolean method_5805() {
		return !removed;
	}

	public boolean method_31481() {
		return removed;
	}

	public boolean method_7325() {
		return false;
	}

	// discard: removed, and the world forgets it.
	public void method_31472() {
		if (removed) return;
		removed = true;
		if (world != null) world.removeEntity(this);
	}

	// damage: a plain entity takes none.
	public boolean method_5643(class_1282 source, float amount) {
		return false;
	}

	// tick: remembers this tick's position and rotation for interpolation, then ages.
	public void method_5773() {
		field_6038 = x;
		field_5971 = y;
		field_5989 = z;
		field_5982 = yaw;
		prevPitch = pitch;
		field_6012++;
	}
}
