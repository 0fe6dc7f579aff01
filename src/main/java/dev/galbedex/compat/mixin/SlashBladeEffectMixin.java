/*
 * Wraps the areaAttack call made from a slash effect entity's tick so that it runs inside
 * SlashBladeHooks.withEffect, with this entity as the active effect. Damage hooks fired during
 * that call, such as the melee one, can then read the effect through activeEffect(). Both named
 * and intermediary descriptors are listed, and require = 0 lets loading proceed when neither
 * matches.
 */
package dev.galbedex.compat.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.galbedex.compat.SlashBladeHooks;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "mods.flammpfeil.slashblade.entity.EntitySlashEffect", remap = false)
abstract class SlashBladeEffectMixin {
	@WrapOperation(
			method = {"tick", "method_5773"},
			at = {
					@At(
							value = "INVOKE",
							target = "Lmods/flammpfeil/slashblade/util/AttackManager;areaAttack(Lnet/minecraft/entity/LivingEntity;Ljava/util/function/Consumer;FZZZLjava/util/List;)Ljava/util/List;",
							remap = false
					),
					@At(
							value = "INVOKE",
							target = "Lmods/flammpfeil/slashblade/util/AttackManager;areaAttack(Lnet/minecraft/class_1309;Ljava/util/function/Consumer;FZZZLjava/util/List;)Ljava/util/List;",
							remap = false
					)
			},
			require = 0,
			remap = false
	)
	private List<class_1297> galbeDex$attachSlashEffect(
			class_1309 shooter,
			Consumer<class_1309> knockback,
			float amount,
			boolean resetDamage,
			boolean forceHit,
			boolean excludePlayer,
			List<class_1297> previousHits,
			Operation<List<class_1297>> original
	) {
		// All arguments pass through unchanged; only the thread-local context around the call is
		// added, and the previous effect is restored afterward.
		return SlashBladeHooks.withEffect(
				(class_1297) (Object) this,
				() -> original.call(shooter, knockback, amount, resetDamage, forceHit, excludePlayer, previousHits)
		);
	}
}
