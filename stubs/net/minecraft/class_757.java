// Stand-in for Minecraft 1.20.1's GameRenderer (intermediary class_757); not the game's code.
package net.minecraft;

import java.util.Optional;

import org.joml.Matrix4f;

/** Non-final: a host subclass may implement the mod's invoker interface over method_3196. */
public class class_757 {
	/** Block reach of the crosshair ray. */
	public static final double REACH = 4.5;
	protected final class_310 client;
	private final class_4184 camera = new class_4184();

	/** Also points the client's entity render dispatcher at this renderer's camera. */
	public class_757(class_310 client) {
		this.client = client;
		if (client.method_1561() != null) client.method_1561().field_4686 = camera;
	}

	public class_4184 method_19418() {
		return camera;
	}

	/** getFov: the stand-in's field of view is a constant 70 degrees. */
	protected double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
		return 70.0;
	}

	public Matrix4f method_22973(double fov) {
		class_1041 window = client.method_22683();
		float aspect = (float) window.getFramebufferWidth() / (float) window.getFramebufferHeight();
		// The far plane is fixed at 1024, where the game scales it with the view distance.
		return new Matrix4f().setPerspective((float) Math.toRadians(fov), aspect, 0.05F, 1024.0F);
	}

	/**
	 * updateTargetedEntity: the block ray from the camera entity, then the nearest other entity whose
	 * box (grown by its targeting margin) the eye-to-hit segment crosses; one beyond 3 blocks is
	 * out of the survival reach and becomes a miss at the entity.
	 */
	public void method_3190(float tickDelta) {
		class_1297 viewer = client.method_1560();
		if (viewer == null || client.field_1687 == null) return;
		// Always 4.5 here, also in creative, where the game takes its longer reach from the
		// interaction manager.
		class_239 hit = raycast(viewer, REACH, tickDelta, false);
		class_243 eye = viewer.method_5836(tickDelta);
		class_243 end = hit.method_17784();
		class_1297 nearest = null;
		class_243 nearestPos = null;
		double nearestDistance = Double.POSITIVE_INFINITY;
		for (class_1297 entity : client.field_1687.method_18112()) {
			// Skips only removed entities and spectators; the game also skips entities whose
			// canHit is false, such as dropped items.
			if (entity == viewer || entity.method_31481() || entity.method_7325()) continue;
			class_238 box = entity.method_5829().method_1014(entity.method_5871());
			Optional<class_243> at = box.method_1006(eye) ? Optional.of(eye) : box.method_992(eye, end);
			if (at.isEmpty()) continue;
			double distance = eye.method_1025(at.get());
			if (distance < nearestDistance) {
				nearest = entity;
				nearestPos = at.get();
				nearestDistance = distance;
			}
		}
		if (nearest != null && nearestDistance > 9.0) {
			class_243 look = viewer.method_5828(tickDelta);
			hit = class_3965.method_17778(nearestPos, class_2350.method_10142(look.field_1352, look.field_1351, look.field_1350),
					class_2338.method_49637(nearestPos.field_1352, nearestPos.field_1351, nearestPos.field_1350));
			nearest = null;
		}
		client.field_1765 = nearest == null ? hit : new class_3966(nearest, nearestPos);
		client.field_1692 = nearest;
	}

	/** The camera entity's raycast call, alone, so a host can wrap it as a mixin on that call would. */
	protected class_239 raycast(class_1297 viewer, double range, float tickDelta, boolean fluids) {
		return viewer.method_5745(range, tickDelta, fluids);
	}
}
