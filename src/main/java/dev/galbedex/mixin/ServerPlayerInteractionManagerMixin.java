/*
 * Changes server-side block breaking so blocks that GrassPath.canCut accepts break in one hit and
 * can carry a cut onward. The first breaking-delta call in processBlockBreakingAction is raised to
 * full strength, and the item check in tryBreakBlock also passes when the attacker passes
 * method_7337 and holds a class_1829. The wrap around finishMining stores an aim from
 * GrassCut.takeAim, but only for the field_12968 action. The inner wrap around tryBreakBlock reads
 * that aim, breaks and publishes the block, then extends the cut.
 */
package dev.galbedex.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.galbedex.GrassCut;
import dev.galbedex.GrassPath;
import dev.galbedex.SwordStrike;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1829;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2846;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_3225.class)
abstract class ServerPlayerInteractionManagerMixin {
	@Shadow @Final protected class_3222 field_14008;
	/**
	 * Aim shared between the two finishMining-related wraps; it is non-null only while a staged
	 * finishMining call is running.
	 */
	@Unique private GrassCut.Swing galbeDex$grassSwing;

	@WrapOperation(
		method = "processBlockBreakingAction",
		at = @At(
			value = "INVOKE",
			ordinal = 0,
			target = "Lnet/minecraft/block/BlockState;calcBlockBreakingDelta(Lnet/minecraft/entity/player/PlayerEntity;Lnet/minecraft/world/BlockView;Lnet/minecraft/util/math/BlockPos;)F"
		)
	)
	private float galbeDex$cutGrassOnAttack(
		class_2680 state,
		class_1657 attacker,
		class_1922 world,
		class_2338 pos,
		Operation<Float> original
	) {
		// A delta strictly between 0 and 1, such as 0.4, becomes 1.0 for a cuttable block. A delta
		// of 0 or one already at 1 or more is returned unchanged.
		float delta = original.call(state, attacker, world, pos);
		return delta > 0.0F && delta < 1.0F && GrassPath.canCut(field_14008, pos, state)
			? 1.0F
			: delta;
	}

	@WrapOperation(
		method = "tryBreakBlock",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/item/Item;canMine(Lnet/minecraft/block/BlockState;Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/entity/player/PlayerEntity;)Z"
		)
	)
	private boolean galbeDex$allowCreativeSwordGrass(
		class_1792 item,
		class_2680 state,
		class_1937 world,
		class_2338 pos,
		class_1657 attacker,
		Operation<Boolean> original
	) {
		// The original check short-circuits, so the extra grant applies only when the item itself
		// refuses the block.
		return original.call(item, state, world, pos, attacker) ||
			attacker.method_7337() && item instanceof class_1829 &&
				GrassPath.canCut(field_14008, pos, state);
	}

	@WrapOperation(
		method = "processBlockBreakingAction",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/server/network/ServerPlayerInteractionManager;finishMining(Lnet/minecraft/util/math/BlockPos;ILjava/lang/String;)V"
		)
	)
	private void galbeDex$stageGrassSwing(
		class_3225 manager,
		class_2338 pos,
		int sequence,
		String reason,
		Operation<Void> original,
		@Local(argsOnly = true) class_2846.class_2847 action
	) {
		// The block state is read from the player's world here because finishMining does not
		// receive it.
		if (action == class_2846.class_2847.field_12968 &&
			GrassPath.canCut(
				field_14008, pos, field_14008.method_51469().method_8320(pos)
			)
		) {
			// Keep the aim for the nested finishMining call, then restore the outer one
			GrassCut.Swing previous = galbeDex$grassSwing;
			galbeDex$grassSwing = GrassCut.takeAim(field_14008, pos);
			try {
				original.call(manager, pos, sequence, reason);
			} finally {
				// Restoring in finally keeps a stale aim from leaking into later finishMining
				// calls if the inner call throws.
				galbeDex$grassSwing = previous;
			}
			return;
		}
		// Other actions run with whatever aim is already stored, either the outer one or null.
		original.call(manager, pos, sequence, reason);
	}

	@WrapOperation(
		method = "finishMining",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/server/network/ServerPlayerInteractionManager;tryBreakBlock(Lnet/minecraft/util/math/BlockPos;)Z"
		)
	)
	private boolean galbeDex$publishGrassCut(
		class_3225 manager,
		class_2338 pos,
		Operation<Boolean> original
	) {
		class_3218 world = field_14008.method_51469();
		class_2680 state = world.method_8320(pos);
		if (!GrassPath.canCut(field_14008, pos, state)) {
			return original.call(manager, pos);
		}
		GrassCut.Swing swing = galbeDex$grassSwing;
		// Without a staged aim, the normal defaults to straight up and no continuation path is
		// built.
		class_243 normal = swing == null ? new class_243(0.0, 1.0, 0.0) : swing.normal();
		// Snapshot taken before the break, so it can be compared afterwards.
		class_243 start = field_14008.method_33571();
		GrassPath.Continuation path = swing == null
			? null
			: GrassPath.continuation(field_14008, pos, swing.look());
		// A plane point is passed only when there is a path and the held item is not a sword per
		// SwordStrike.isSword.
		boolean legacySword = SwordStrike.isSword(field_14008.method_6047());
		class_243 planePoint = path != null && !legacySword ? path.planePoint() : null;
		// The original tryBreakBlock runs inside breakAndPublish through this lambda, and its
		// outcome feeds accepted.
		boolean accepted = GrassPath.breakAndPublish(
			field_14008, pos, state, normal, planePoint, () -> original.call(manager, pos)
		);
		// Only continue the cut if the block actually broke and the player has not moved or changed world
		if (
			accepted && path != null &&
				!world.method_8320(pos).method_27852(state.method_26204()) &&
				field_14008.method_51469() == world &&
				start.equals(field_14008.method_33571())
		) {
			// Swords follow the normal from the path end. Otherwise cutPlane reuses the same plane
			// point given to breakAndPublish.
			if (legacySword) {
				GrassPath.cutAlong(field_14008, path.end(), normal);
			} else {
				GrassPath.cutPlane(field_14008, path.end(), normal, planePoint);
			}
		}
		// Only the primary break result is reported, whether or not the cut continued.
		return accepted;
	}
}
