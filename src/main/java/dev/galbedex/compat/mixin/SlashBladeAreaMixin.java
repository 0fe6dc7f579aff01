/*
 * Routes each damage call inside AttackManager's area-attack lambda through
 * SliceCombat.slashBladeDamage. The entity from source.method_5526() is passed along, with no
 * contact point. Two injection points cover named and intermediary descriptors, and require = 0
 * lets loading continue when neither matches.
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
@Mixin(targets = "mods.flammpfeil.slashblade.util.AttackManager", remap = false)
abstract class SlashBladeAreaMixin {
	@WrapOperation(
			method = "lambda$doAttackWith$2",
			at = {
					@At(value = "INVOKE", target = SlashBladeHooks.DAMAGE_NAMED, remap = false),
					@At(value = "INVOKE", target = SlashBladeHooks.DAMAGE_INTERMEDIARY, remap = false)
			},
			require = 0,
			remap = false
	)
	private static boolean galbeDex$areaDamage(class_1297 target, class_1282 source, float amount, Operation<Boolean> original) {
		return SliceCombat.slashBladeDamage(
				target, source, amount, source.method_5526(), null,
				() -> original.call(target, source, amount)
		);
	}
}
