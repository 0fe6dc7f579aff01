/*
 * Routes damage dealt on entity hit by drive and summoned-sword entities through
 * SliceCombat.slashBladeDamage, with the projectile itself as the cutting entity. The entity-hit
 * result is captured from the method's arguments to supply a contact point.
 */
package dev.galbedex.compat.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.galbedex.SliceCombat;
import dev.galbedex.compat.SlashBladeHooks;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = {
		"mods.flammpfeil.slashblade.entity.EntityDrive",
		"mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword"
}, remap = false)
abstract class SlashBladeProjectileMixin {
	@WrapOperation(
			method = {"onEntityHit", "method_7454"},
			at = {
					@At(value = "INVOKE", target = SlashBladeHooks.DAMAGE_NAMED, remap = false),
					@At(value = "INVOKE", target = SlashBladeHooks.DAMAGE_INTERMEDIARY, remap = false)
			},
			require = 0,
			remap = false
	)
	private boolean galbeDex$projectileDamage(
			class_1297 target,
			class_1282 source,
			float amount,
			Operation<Boolean> original,
			@Local(argsOnly = true) class_3966 hit
	) {
		// The hit position is passed only when the damaged entity is the one the hit result names,
		// compared by identity; damage to any other entity gets a null contact point.
		class_243 contact = hit.method_17782() == target ? hit.method_17784() : null;
		return SliceCombat.slashBladeDamage(
				target, source, amount, (class_1297) (Object) this, contact,
				() -> original.call(target, source, amount)
		);
	}
}
