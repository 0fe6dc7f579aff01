/*
 * Animates a sliced body as rigid fragments that fly apart, tumble and come to rest. The
 * constructor splits each cut piece into rigid islands under a shared budget of 64 bodies, then
 * gives each body a launch velocity and a spin axis. tick advances every fragment through gravity,
 * a swept collision against the world, bounce, friction and spin. render draws each fragment's
 * faces at its interpolated position and angle. The owner calls tick once per game tick until it
 * returns false and calls render each frame; the shared age counter drives both expiry and the
 * end-of-life shrink.
 */
package dev.galbedex.client;

import dev.galbedex.SliceEffect;
import dev.galbedex.client.mesh.CutAnatomy;
import dev.galbedex.client.mesh.FragmentCollision;
import dev.galbedex.client.mesh.FragmentShape;
import dev.galbedex.client.mesh.SliceMesh;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_247;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
final class SliceAnimation {
	private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
	/**
	 * Set from a JVM system property; enables the one-off diagnostic log lines below.
	 */
	private static final boolean LOG_FRAGMENTS = Boolean.getBoolean("arc_slice.log_fragments");
	private static final class_2960 WHITE = new class_2960("arc_slice", "textures/effect/white.png");
	private static final class_2960 ANATOMY = new class_2960("arc_slice", "textures/effect/anatomy.png");
	static final class_1921 CUT_FACE = class_1921.method_24293(ANATOMY, false);
	static final class_1921 SURFACE = class_1921.method_24293(WHITE, false);
	/**
	 * Measured in ticks: tick returns false once age reaches this value, and during the last
	 * SHRINK_TICKS of it render scales the mesh down.
	 */
	private static final int LIFETIME = 140;
	private static final int MAX_RIGID_BODIES = 64;
	private static final float SHRINK_TICKS = 16.0F;
	private static final double GRAVITY = 0.048;
	/**
	 * Subtracted from every collision half-extent, so the collision boxes are slightly smaller
	 * than the drawn mesh.
	 */
	private static final double COLLISION_MARGIN = 0.006;
	/**
	 * A blocked axis is one whose swept movement falls short of the requested movement by more
	 * than this amount.
	 */
	private static final double CONTACT_EPSILON = 1.0E-6;
	private static final double FLOOR_FRICTION = 0.66;
	private static final double RESTITUTION = 0.26;
	/**
	 * Vertical speeds below this stop outright instead of bouncing, and they add no contact
	 * torque.
	 */
	private static final double MIN_VERTICAL_BOUNCE = 0.12;
	private final class_243 origin;
	private final class_243 tangent;
	private final boolean heavy;
	private final CutAnatomy.Material material;
	private final class_243 incomingVelocity;
	private final int entityId;
	private final List<Fragment> fragments;
	private int age;
	private boolean submittedFrame;
	private boolean reportedContact;

	SliceAnimation(SliceEffect effect, List<SliceMesh.Piece> pieces, class_243 origin, CutAnatomy.Material material) {
		this.origin = origin;
		this.material = material;
		class_243 velocity = effect.incomingVelocity();
		double velocitySquared = velocity.method_1027();
		// Caps the launch speed at length 4; for example, (6, 0, 8) has a squared length of 100
		// and is scaled by 0.4 to (2.4, 0, 3.2).
		this.incomingVelocity = velocitySquared > 16.0 ? velocity.method_1021(4.0 / Math.sqrt(velocitySquared)) : velocity;
		this.heavy = effect.heavy();
		this.entityId = effect.entityId();
		class_243 normal = effect.normal().method_1029();
		// Removes the normal component from the effect's tangent, so the tangent lies in the cut
		// plane.
		class_243 surfaceTangent = effect.tangent().method_1020(normal.method_1021(effect.tangent().method_1026(normal)));
		// Used when the tangent was parallel to the normal. It crosses the normal with world up,
		// or with the X axis when the normal is within about 25 degrees of vertical, so the cross
		// product does not vanish.
		if (surfaceTangent.method_1027() < 1.0E-6) {
			surfaceTangent = normal.method_1036(Math.abs(normal.field_1351) < 0.9
				? new class_243(0.0, 1.0, 0.0) : new class_243(1.0, 0.0, 0.0));
		}
		this.tangent = surfaceTangent.method_1029();
		this.fragments = new ArrayList<>(pieces.size());
		// Reserves one body per piece and shares the rest. With 3 pieces, 61 remain and the first
		// piece may split into up to 62 bodies, after which later pieces are limited to one body
		// each.
		int remainingBodies = MAX_RIGID_BODIES - pieces.size();
		for (int pieceIndex = 0; pieceIndex < pieces.size(); pieceIndex++) {
			SliceMesh.Piece piece = pieces.get(pieceIndex);
			List<SliceMesh.Piece> bodies = SliceMesh.rigidIslands(piece, remainingBodies + 1);
			remainingBodies -= bodies.size() - 1;
			for (int bodyIndex = 0; bodyIndex < bodies.size(); bodyIndex++) {
				SliceMesh.Piece body = bodies.get(bodyIndex);
				// Points from the piece centre to this island's centre, flattened onto the
				// horizontal plane.
				class_243 outward = body.center().method_1020(piece.center()).method_18805(1.0, 0.0, 1.0).method_1029();
				fragments.add(new Fragment(body, pieceIndex, bodyIndex, outward));
			}
		}
		if (LOG_FRAGMENTS) {
			LOGGER.info("Arc Slice rigid fragments id={} cutPieces={} bodies={} incoming={}",
				this.entityId, pieces.size(), fragments.size(), this.incomingVelocity);
		}
	}

	int fragmentCount() {
		return fragments.size();
	}

	boolean tick(class_638 world) {
		// age is incremented before the comparison, so the 140th call returns false; an animation
		// with no fragments ends at once.
		if (fragments.isEmpty() || ++age >= LIFETIME) {
			return false;
		}
		for (Fragment fragment : fragments) {
			fragment.tick(world);
		}
		return true;
	}

	boolean render(class_4587 matrices, class_4597 providers, class_243 camera, float tickDelta) {
		// Skips drawing beyond 64 units from the origin without marking a frame as submitted.
		if (fragments.isEmpty() || camera.method_1025(origin) > 4096.0) {
			return false;
		}
		float animationAge = age + tickDelta;
		// Holds at 1 until the last 16 ticks and then shrinks. For example, age + tickDelta = 132
		// gives (140 - 132) / 16 = 0.5; the scale never drops below 0.02.
		float scale = class_3532.method_15363((LIFETIME - animationAge) / SHRINK_TICKS, 0.02F, 1.0F);
		int drawnFaces = 0;
		for (Fragment fragment : fragments) {
			drawnFaces += fragment.render(matrices, providers, camera, tickDelta, scale);
		}
		boolean firstFrame = !submittedFrame;
		if (firstFrame && LOG_FRAGMENTS && drawnFaces > 0) {
			LOGGER.info("Arc Slice anatomy submitted id={} faces={} material={}", entityId, drawnFaces, material);
		}
		submittedFrame = true;
		// True only for the first render call that gets past the distance check.
		return firstFrame;
	}

	@Environment(EnvType.CLIENT)
	private final class Fragment {
		private final class_243 pivot;
		private final class_243 axis;
		private final class_243 boundsCenter;
		private final class_243 boundsRadius;
		private final List<Proxy> proxies;
		private final double inertia;
		/**
		 * Faces grouped by render layer; the LinkedHashMap requests buffers in the order the
		 * layers first appear.
		 */
		private final Map<class_1921, List<List<SliceMesh.Vertex>>> layers = new LinkedHashMap<>();
		private class_243 position;
		private class_243 previousPosition;
		private class_243 velocity;
		private float angle;
		private float previousAngle;
		private float spin;

		private Fragment(SliceMesh.Piece piece, int pieceIndex, int bodyIndex, class_243 outward) {
			FragmentShape shape = FragmentShape.of(piece);
			this.pivot = shape.center();
			// Starting at origin + pivot places the fragment exactly where its part of the unmoved
			// mesh was.
			this.position = origin.method_1019(pivot);
			this.previousPosition = position;
			class_243 separation = piece.separation().method_1029();
			// Sign alternates with the piece index and magnitude grows with it: -0.05, +0.065,
			// -0.08 for pieces 0, 1 and 2.
			double side = (pieceIndex % 2 == 0 ? -1 : 1) * (0.05 + 0.015 * pieceIndex);
			// The upward kick applies only when there is no incoming velocity, so a still target
			// still pops up.
			double upwardKick = incomingVelocity.method_1027() < 1.0E-6 ? heavy ? 0.26 : 0.18 : 0.0;
			velocity = incomingVelocity
				.method_1019(separation.method_1021(heavy ? 0.23 : 0.15))
				.method_1019(tangent.method_1021(side))
				.method_1031(0.0, upwardKick, 0.0)
				.method_1019(outward.method_1021(0.04));
			// The cross product of separation and tangent, tilted by a fixed offset and by the
			// outward direction, then normalised.
			axis = separation.method_1036(tangent).method_1031(0.25, 0.39, 0.07).method_1019(outward.method_1021(0.16)).method_1029();
			double rotationStrength = (heavy ? 0.24 : 0.18) + 0.041 * pieceIndex + 0.018 * (bodyIndex % 4);
			// Magnitude comes from rotationStrength, and the sign follows side, flipped for odd
			// bodies. For example, piece 1, body 0, not heavy: 0.18 + 0.041 = 0.221 with side
			// positive, giving +0.221.
			this.spin = (float)Math.copySign(rotationStrength, bodyIndex % 2 == 0 ? side : -side);
			for (SliceMesh.Face face : piece.faces()) {
				layers.computeIfAbsent(face.layer(), ignored -> new ArrayList<>()).add(face.vertices());
			}
			// Proxy centres are stored relative to pivot, so rotateBounds can rotate them about
			// the fragment's own centre.
			Proxy wholeBody = Proxy.of(shape.bounds(), pivot);
			this.boundsCenter = wholeBody.center();
			this.boundsRadius = wholeBody.radius();
			this.proxies = shape.proxies().stream().map(proxy -> Proxy.of(proxy, pivot)).toList();
			// Estimates the moment of inertia about axis from the half-extents, weighted by how
			// perpendicular each world axis is to the spin axis. The 0.015 floor bounds the torque
			// division in addContactTorque.
			double perpendicularX = 1.0 - axis.field_1352 * axis.field_1352;
			double perpendicularY = 1.0 - axis.field_1351 * axis.field_1351;
			double perpendicularZ = 1.0 - axis.field_1350 * axis.field_1350;
			this.inertia = Math.max(0.015, (perpendicularX * boundsRadius.field_1352 * boundsRadius.field_1352
				+ perpendicularY * boundsRadius.field_1351 * boundsRadius.field_1351
				+ perpendicularZ * boundsRadius.field_1350 * boundsRadius.field_1350) / 3.0);
		}

		private void tick(class_638 world) {
			previousPosition = position;
			previousAngle = angle;
			// Gravity is applied before drag; from rest, the vertical speed becomes -0.048 * 0.985
			// = -0.04728.
			class_243 requested = velocity.method_1031(0.0, -GRAVITY, 0.0).method_1021(0.985);
			List<class_265> obstacles = new ArrayList<>();
			// Gathers only the obstacles near the current box swept along the requested motion.
			world.method_20812(null, boundsAt(position, angle).method_18804(requested)).forEach(obstacles::add);
			// Per-proxy boxes are built only when something is in the way.
			List<class_238> boxes = obstacles.isEmpty() ? List.of() : proxyBoundsAt(position, angle);
			FragmentCollision.Movement contact = FragmentCollision.sweep(boxes, requested, obstacles);
			class_243 movement = contact.distance();
			position = position.method_1019(movement);
			boolean hitX = Math.abs(requested.field_1352 - movement.field_1352) > CONTACT_EPSILON;
			boolean hitY = Math.abs(requested.field_1351 - movement.field_1351) > CONTACT_EPSILON;
			boolean hitZ = Math.abs(requested.field_1350 - movement.field_1350) > CONTACT_EPSILON;
			boolean landed = hitY && requested.field_1351 < 0.0;
			double friction = landed ? FLOOR_FRICTION : 1.0;
			double nextVertical = requested.field_1351;
			if (hitY) {
				// For example, landing at -0.3 bounces back at +0.078, while landing at -0.1 stops
				// dead.
				nextVertical = Math.abs(requested.field_1351) < MIN_VERTICAL_BOUNCE ? 0.0 : -requested.field_1351 * RESTITUTION;
			}
			// A blocked horizontal axis reflects at 0.26 of its speed. Floor friction scales both
			// horizontal components, but only on a tick that lands.
			velocity = new class_243(
				(hitX ? -requested.field_1352 * RESTITUTION : requested.field_1352) * friction,
				nextVertical,
				(hitZ ? -requested.field_1350 * RESTITUTION : requested.field_1350) * friction
			);
			// Turns the velocity change at each contact point into spin; very small requested
			// moves are ignored.
			if (Math.abs(requested.field_1352) >= 0.05) {
				addContactTorque(contact.xContact(), new class_243(velocity.field_1352 - requested.field_1352, 0.0, 0.0));
			}
			if (Math.abs(requested.field_1351) >= MIN_VERTICAL_BOUNCE) {
				addContactTorque(contact.yContact(), new class_243(0.0, velocity.field_1351 - requested.field_1351, 0.0));
			}
			if (Math.abs(requested.field_1350) >= 0.05) {
				addContactTorque(contact.zContact(), new class_243(0.0, 0.0, velocity.field_1350 - requested.field_1350));
			}
			// Damps spin every tick, much harder while resting on the floor.
			spin *= landed ? 0.72F : 0.965F;
			if (Math.abs(spin) < 0.004F) {
				spin = 0.0F;
			} else {
				float nextAngle = angle + spin;
				// Rotation is tested separately from translation. A slow, landed fragment may lift
				// slightly to make room for the turn; otherwise the spin reverses at 35%.
				if (!intersects(world, position, nextAngle)) {
					angle = nextAngle;
				} else if (landed && Math.abs(spin) < 0.15F && settleRotation(world, nextAngle)) {
					spin *= 0.75F;
				} else {
					spin *= -0.35F;
				}
			}
			if (LOG_FRAGMENTS && !reportedContact && (hitX || hitY || hitZ)) {
				reportedContact = true;
				LOGGER.info("Arc Slice fragment contact id={} floor={} wall={} ceiling={}",
					entityId, landed, hitX || hitZ, hitY && !landed);
			}
		}

		private void addContactTorque(class_243 contact, class_243 impulse) {
			if (contact == null) {
				return;
			}
			// Takes the component of the lever-arm torque (contact minus position, crossed with
			// impulse) along the spin axis, scales it by 0.35 / inertia and caps each contact at
			// ±0.24.
			double axisImpulse = contact.method_1020(position).method_1036(impulse).method_1026(axis);
			double acceleration = axisImpulse * 0.35 / inertia;
			spin += (float)class_3532.method_15350(acceleration, -0.24, 0.24);
		}

		private boolean settleRotation(class_638 world, float nextAngle) {
			double low = 0.0;
			double high = 0.035;
			// Gives up if even the largest lift of 0.035 does not clear the obstacle.
			if (intersects(world, position.method_1031(0.0, high, 0.0), nextAngle)) {
				return false;
			}
			// Binary search for the smallest lift that lets the rotated body fit.
			for (int step = 0; step < 4; step++) {
				double middle = (low + high) * 0.5;
				if (intersects(world, position.method_1031(0.0, middle, 0.0), nextAngle)) {
					low = middle;
				} else {
					high = middle;
				}
			}
			// high always holds a lift that was tested clear; after four halvings it lies within
			// 0.035 / 16 ≈ 0.0022 of the smallest clear lift.
			position = position.method_1031(0.0, high, 0.0);
			angle = nextAngle;
			return true;
		}

		private boolean intersects(class_638 world, class_243 position, float angle) {
			Iterator<class_265> obstacles = world.method_20812(null, boundsAt(position, angle)).iterator();
			// Broad phase using the whole-body box.
			if (!obstacles.hasNext()) {
				return false;
			}
			// With a single proxy, overlap with the whole-body box alone counts as a hit.
			if (proxies.size() == 1) {
				return true;
			}
			List<class_265> parts = proxyBoundsAt(position, angle).stream()
				.map(class_259::method_1078)
				.toList();
			while (obstacles.hasNext()) {
				class_265 obstacle = obstacles.next();
				for (class_265 part : parts) {
					// Tests each obstacle against each proxy box and stops at the first positive
					// result.
					if (class_259.method_1074(obstacle, part, class_247.field_16896)) {
						return true;
					}
				}
			}
			return false;
		}

		private List<class_238> proxyBoundsAt(class_243 position, float angle) {
			Matrix3f basis = new Matrix3f().rotation(rotation(angle));
			return proxies.stream()
				.map(proxy -> rotateBounds(position, basis, proxy.center(), proxy.radius()))
				.toList();
		}

		private class_238 boundsAt(class_243 position, float angle) {
			return rotateBounds(position, new Matrix3f().rotation(rotation(angle)), boundsCenter, boundsRadius);
		}

		/**
		 * Rotates the local centre into world space and builds an axis-aligned box around the
		 * rotated shape. Each world half-extent is the sum of |row entry| × radius; for example, a
		 * 90° turn about Y with radius (0.5, 0.1, 0.2) gives an X extent of 0.2 - 0.006 = 0.194.
		 */
		private class_238 rotateBounds(class_243 position, Matrix3f basis, class_243 localCenter, class_243 radius) {
			Vector3f center = basis.transform(new Vector3f((float)localCenter.field_1352, (float)localCenter.field_1351, (float)localCenter.field_1350));
			double cx = position.field_1352 + center.x;
			double cy = position.field_1351 + center.y;
			double cz = position.field_1350 + center.z;
			double rx = contractedExtent(radius, basis.m00(), basis.m10(), basis.m20());
			double ry = contractedExtent(radius, basis.m01(), basis.m11(), basis.m21());
			double rz = contractedExtent(radius, basis.m02(), basis.m12(), basis.m22());
			return new class_238(cx - rx, cy - ry, cz - rz, cx + rx, cy + ry, cz + rz);
		}

		private double contractedExtent(class_243 radius, float x, float y, float z) {
			double extent = Math.abs(x) * radius.field_1352 + Math.abs(y) * radius.field_1351 + Math.abs(z) * radius.field_1350;
			// The 0.001 floor keeps the box from collapsing or turning inside out.
			return Math.max(0.001, extent - COLLISION_MARGIN);
		}

		private Quaternionf rotation(float radians) {
			return new Quaternionf().rotationAxis(radians, (float)axis.field_1352, (float)axis.field_1351, (float)axis.field_1350);
		}

		private int render(class_4587 matrices, class_4597 providers, class_243 camera, float tickDelta, float scale) {
			// Translates to the interpolated pivot relative to the camera, then rotates and
			// scales, then shifts back by -pivot, so the mesh turns and shrinks about its own
			// centre.
			class_243 relative = previousPosition.method_35590(position, tickDelta).method_1020(camera);
			matrices.method_22903();
			matrices.method_22904(relative.field_1352, relative.field_1351, relative.field_1350);
			matrices.method_22907(rotation(class_3532.method_16439(tickDelta, previousAngle, angle)));
			matrices.method_22905(scale, scale, scale);
			matrices.method_22904(-pivot.field_1352, -pivot.field_1351, -pivot.field_1350);
			class_4587.class_4665 entry = matrices.method_23760();
			for (Map.Entry<class_1921, List<List<SliceMesh.Vertex>>> group : layers.entrySet()) {
				class_4588 consumer = providers.getBuffer(group.getKey());
				for (List<SliceMesh.Vertex> face : group.getValue()) {
					ModelCapture.replayFace(group.getKey(), consumer, face, entry.method_23761(), entry.method_23762(),
						class_4608.field_21444);
				}
			}
			matrices.method_22909();
			// Returns the number of cut-face polygons, used only for the first-frame log.
			return layers.getOrDefault(CUT_FACE, List.of()).size();
		}
	}

	@Environment(EnvType.CLIENT)
	private record Proxy(class_243 center, class_243 radius) {
		private static Proxy of(class_238 box, class_243 pivot) {
			// The centre is stored relative to the pivot, and the radius is half of each box side
			// length.
			return new Proxy(box.method_1005().method_1020(pivot), new class_243(box.method_17939(), box.method_17940(), box.method_17941()).method_1021(0.5));
		}
	}
}
