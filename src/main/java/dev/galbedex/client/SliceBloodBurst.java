/*
 * Spawns blood-droplet particles from the cut surfaces of a sliced body. spawn picks a count from
 * the particle setting and returns 0 without spawning when the world is not the client's current
 * one, the count is zero, the camera check fails or the origin is beyond 32 units. Emission points
 * are sampled by area from cap-layer triangles found on the pieces; when there are none, they are
 * jittered around a point on the first cut plane. Each droplet fades out over the last 35% of its
 * life.
 */
package dev.galbedex.client;

import dev.galbedex.SliceEffect;
import dev.galbedex.client.mesh.SliceMesh;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4066;
import net.minecraft.class_4184;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_727;

@Environment(EnvType.CLIENT)
final class SliceBloodBurst {
	private static final int MAX_CAP_TRIANGLES = 96;
	private static final int MAX_FACES_PER_PIECE = 256;
	/**
	 * 32 units, squared.
	 */
	private static final double MAX_DISTANCE_SQUARED = 1024.0;

	private SliceBloodBurst() {
	}

	static int spawn(class_638 world, class_243 origin, SliceEffect effect, List<SliceMesh.Piece> pieces, class_1921 capLayer, float height) {
		class_310 client = class_310.method_1551();
		class_4184 camera = client.field_1773.method_19418();
		class_4066 particles = client.field_1690.method_42475().method_41753();
		int count = dropletCount(particles, effect.heavy());
		if (client.field_1687 != world || count == 0 || !camera.method_19332() || camera.method_19326().method_1025(origin) > MAX_DISTANCE_SQUARED) {
			return 0;
		}
		List<CapTriangle> caps = findCaps(pieces, capLayer);
		class_243 fallbackLocal = class_243.field_1353;
		double fallbackSpread = 0.0;
		if (caps.isEmpty()) {
			// Fallback point: half height, projected along the normal onto the first plane. For
			// example, normal (0, 1, 0), offset 1.2 and height 1.8 move y from 0.9 to 1.2; with no
			// planes the point stays at the centre.
			class_243 center = new class_243(0.0, height * 0.5, 0.0);
			double distance = effect.planes().isEmpty() ? 0.0
				: effect.planes().get(0).offset() - effect.normal().method_1026(center);
			fallbackLocal = center.method_1019(effect.normal().method_1021(distance));
			// For example, a height of 1.8 gives a spread of 0.27, held within 0.08 to 0.35.
			fallbackSpread = class_3532.method_15350(height * 0.15, 0.08, 0.35);
		}
		class_5819 random = world.method_8409();
		class_243 sideDirection = effect.normal().method_1036(effect.tangent());
		for (int i = 0; i < count; i++) {
			class_243 local;
			class_243 emissionNormal;
			if (caps.isEmpty()) {
				local = fallbackLocal
					.method_1019(effect.tangent().method_1021(jitter(random, fallbackSpread)))
					.method_1019(sideDirection.method_1021(jitter(random, fallbackSpread * 0.55)));
				// Alternates between the two sides of the cut.
				emissionNormal = i % 2 == 0 ? effect.normal() : effect.normal().method_22882();
			} else {
				CapTriangle triangle = selectCap(caps, random);
				double v = random.method_43058();
				// The square root on u makes the nested interpolation cover the triangle uniformly
				// instead of crowding near a.
				double u = Math.sqrt(random.method_43058());
				local = triangle.a().method_35590(triangle.b().method_35590(triangle.c(), v), u);
				emissionNormal = triangle.normal();
			}
			// Offset along the normal so droplets start just outside the surface.
			class_243 position = origin.method_1019(local).method_1019(emissionNormal.method_1021(0.025));
			class_243 velocity = effect.tangent().method_1021(0.04 + random.method_43058() * 0.12)
				.method_1019(emissionNormal.method_1021(0.045 + random.method_43058() * (effect.heavy() ? 0.115 : 0.085)))
				.method_1019(sideDirection.method_1021(jitter(random, 0.042)))
				.method_1031(0.0, 0.085 + random.method_43058() * 0.065, 0.0);
			client.field_1713.method_3058(new Droplet(world, position, velocity, random));
		}
		return count;
	}

	static int dropletCount(class_4066 particles, boolean heavy) {
		int base = heavy ? 24 : 20;
		return switch (particles) {
			case field_18197 -> base;
			case field_18198 -> base / 2;
			case field_18199 -> 0;
		};
	}

	private static List<CapTriangle> findCaps(List<SliceMesh.Piece> pieces, class_1921 capLayer) {
		if (pieces.isEmpty()) {
			return List.of();
		}
		List<CapTriangle> caps = new ArrayList<>();
		// Splits the 96-triangle budget evenly, with at least one per piece; 5 pieces get 19 each.
		int perPiece = Math.max(1, MAX_CAP_TRIANGLES / pieces.size());
		double total = 0.0;
		for (SliceMesh.Piece piece : pieces) {
			List<SliceMesh.Face> faces = piece.faces();
			// Scans only the last 256 faces, newest first.
			int first = Math.max(0, faces.size() - MAX_FACES_PER_PIECE);
			int kept = 0;
			for (int i = faces.size() - 1; i >= first && kept < perPiece; i--) {
				SliceMesh.Face face = faces.get(i);
				List<SliceMesh.Vertex> vertices = face.vertices();
				if (face.layer() != capLayer || vertices.size() < 3) {
					continue;
				}
				class_243 a = vertices.get(0).position();
				class_243 normal = vertices.get(0).normal();
				// Fan-triangulates from vertex 0, and every triangle takes the normal of the first
				// vertex.
				for (int corner = 2; corner < vertices.size() && kept < perPiece; corner++) {
					class_243 b = vertices.get(corner - 1).position();
					class_243 c = vertices.get(corner).position();
					double area = b.method_1020(a).method_1036(c.method_1020(a)).method_1033();
					// Skips degenerate or non-finite triangles. The cross-product length is twice
					// the area, which does not affect proportional selection.
					if (!Double.isFinite(area) || area < 1.0E-5) {
						continue;
					}
					total += area;
					caps.add(new CapTriangle(a, b, c, normal, total));
					kept++;
				}
			}
		}
		return caps;
	}

	// Picks a triangle with probability proportional to its area.
	private static CapTriangle selectCap(List<CapTriangle> caps, class_5819 random) {
		// The target falls in [0, total). With cumulative areas 1 and 4, a target of 2.5 picks the
		// second triangle; the last triangle covers rounding at the top end.
		CapTriangle fallback = caps.get(caps.size() - 1);
		double target = random.method_43058() * fallback.cumulativeArea();
		for (CapTriangle triangle : caps) {
			if (target < triangle.cumulativeArea()) {
				return triangle;
			}
		}
		return fallback;
	}

	private static double jitter(class_5819 random, double radius) {
		// Uniform in [-radius, radius).
		return (random.method_43058() * 2.0 - 1.0) * radius;
	}

	@Environment(EnvType.CLIENT)
	private record CapTriangle(class_243 a, class_243 b, class_243 c, class_243 normal, double cumulativeArea) {
	}

	@Environment(EnvType.CLIENT)
	private static final class Droplet extends class_727 {
		Droplet(class_638 world, class_243 position, class_243 velocity, class_5819 random) {
			super(world, position.field_1352, position.field_1351, position.field_1350, 0.0, 0.0, 0.0, class_2246.field_10107.method_9564());
			method_34753(velocity.field_1352, velocity.field_1351, velocity.field_1350);
			method_3084(0.36F + random.method_43057() * 0.19F, 0.018F + random.method_43057() * 0.023F, 0.037F + random.method_43057() * 0.026F);
			method_3087(0.48F + random.method_43057() * 0.25F);
			// method_43048(11) yields 0 to 10, so the value passed is 14 to 24.
			method_3077(14 + random.method_43048(11));
			field_3844 = 0.72F;
		}

		@Override
		public float method_18132(float tickDelta) {
			float life = class_3532.method_15363((field_3866 + tickDelta) / field_3847, 0.0F, 1.0F);
			// Alpha stays full until 65% of life and then falls linearly to zero; at 82.5% it is
			// half.
			float fade = class_3532.method_15363((life - 0.65F) / 0.35F, 0.0F, 1.0F);
			return super.method_18132(tickDelta) * (1.0F - fade);
		}
	}
}
