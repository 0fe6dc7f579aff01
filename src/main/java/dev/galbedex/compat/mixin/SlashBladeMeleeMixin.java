/*
 * Routes damage calls in AttackHelper.attack through SliceCombat.slashBladeDamage, without a
 * contact point. The cutting entity is SlashBladeHooks.activeEffect(): the wrapping slash effect
 * when called inside its areaAttack, and null when no withEffect call is active on this thread.
 */
package dev.galbedex.compat.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.galbedex.SliceCombat;
import dev.galbedex.compat.SlashBladeHooks;

import net.minecraft.class_1282;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "mods.flammpfeil.slashblade.util.AttackHelper", remap = false)
abstract class SlashBladeMeleeMixin {
	@WrapOperation(
			method = "attack",
			at = {
					@At(value = "INVOKE", target = SlashBladeHooks.DAMAGE_NAMED, remap = false),
					@At(value = "INVOKE", target = SlashBladeHooks.DAMAGE_INTERMEDIARY, remap = false)
			},
			require = 0,
			remap = false
	)
	private static boolean galbeDex$meleeDamage(class_1297 target, class_1282 source, float amount, Operation<Boolean> original) {
		return SliceCombat.slashBladeDamage(
				target, source, amount, SlashBladeHooks.activeEffect(), null,
				() -> original.call(target, source, amount)
		);
	}
}
