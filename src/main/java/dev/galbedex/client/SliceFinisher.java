/*
 * Plays the client side of a finishing cut. The constructor plays a strike sound and freezes the
 * entity as replayed render faces plus a cut flash. tick counts age up to CutFlash.PREPARE_TICKS,
 * then swaps the frozen state for a SliceAnimation of the pieces, plays a burst sound and, for
 * materials with blood, spawns droplets. Only one of frozen and fragments is set at a time, and
 * once released, tick and render both delegate to fragments.
 */
package dev.galbedex.client;

import dev.galbedex.SliceEffect;
import dev.galbedex.client.mesh.CutAnatomy;
import dev.galbedex.client.mesh.SliceMesh;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client-only finishing sequence: holds the cut entity frozen for a short time, then releases its fragments. */
@Environment(EnvType.CLIENT)
final class SliceFinisher {
	private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
	private static final boolean LOG_FRAGMENTS = Boolean.getBoolean("arc_slice.log_fragments");
	private final SliceEffect effect;
	private final CutAnatomy.Material material;
	private final float height;
	private final class_243 origin;
	private Frozen frozen;
	private SliceAnimation fragments;
	private int age;

	SliceFinisher(SliceEffect effect, CutAnatomy.Material material, float height, class_243 origin,
      List<SliceMesh.Face> faces, List<SliceMesh.Piece> pieces) {
		this.effect = effect;
		this.material = material;
		this.height = height;
		this.origin = origin;
		// The faces are copied so the frozen replay keeps the faces it was given. The pieces are
		// kept as passed and reused when the fragments are released.
		frozen = new Frozen(List.copyOf(faces), pieces, CutFlash.create(effect, pieces, origin));
		FinisherAudio.strike(class_310.method_1551(), origin);
		if (LOG_FRAGMENTS) {
			LOGGER.info("Arc Slice finisher frozen id={} faces={}", effect.entityId(), faces.size());
		}
	}

	boolean tick(class_638 world) {
		if (frozen == null) {
			return fragments.tick(world);
		}
		// Stay frozen for 24 ticks before releasing the fragments.
		if (++age < CutFlash.PREPARE_TICKS) return true;
		// The pre-increment makes the first tick count as age 1, so the release runs on the tick
		// where age reaches PREPARE_TICKS. That count is also what the log reports.
		List<SliceMesh.Piece> pieces = frozen.pieces();
		fragments = new SliceAnimation(effect, pieces, origin, material);
		frozen = null;
		FinisherAudio.burst(class_310.method_1551(), origin);
		// The droplet count is zero for bloodless materials and is only used for logging.
		int droplets = material.hasBlood()
				? SliceBloodBurst.spawn(world, origin, effect, pieces, SliceAnimation.CUT_FACE, height) : 0;
		if (LOG_FRAGMENTS) {
			LOGGER.info("Arc Slice finisher released id={} ticks={} pieces={} cutRegions={}",
					effect.entityId(), age, fragments.fragmentCount(), pieces.size());
			LOGGER.info("Arc Slice blood burst id={} droplets={}", effect.entityId(), droplets);
		}
		return true;
	}

	boolean render(class_4587 matrices, class_4597 consumers, class_243 camera, float tickDelta) {
		if (frozen == null) return fragments.render(matrices, consumers, camera, tickDelta);
		// The squared distance is compared with 4096, which is 64 squared, so no square root is
		// needed.
		class_243 relative = origin.method_1020(camera);
		// Skip rendering beyond 64 blocks.
		if (relative.method_1027() > 4096.0) return false;
		// The push, translate and pop place the captured faces at the origin relative to the
		// camera, then restore the stack before the flash, which is given the camera itself.
		matrices.method_22903();
		matrices.method_22904(relative.field_1352, relative.field_1351, relative.field_1350);
		ModelCapture.replay(frozen.faces(), consumers, matrices.method_23760());
		matrices.method_22909();
		frozen.flash().render(matrices, consumers, camera, age + tickDelta);
		return false;
	}

	/** Captured render faces, the cut pieces and the flash shown while frozen. */
	@Environment(EnvType.CLIENT)
	private record Frozen(List<SliceMesh.Face> faces, List<SliceMesh.Piece> pieces, CutFlash flash) {
	}
}
