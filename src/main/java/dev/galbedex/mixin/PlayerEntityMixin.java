/*
 * Routes the damage call inside the player's attack method through SliceCombat. SliceCombat gets
 * the original damage call to run when it chooses, and a callback that clears the attack's
 * sweeping flag.
 */
package dev.galbedex.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import dev.galbedex.SliceCombat;
import dev.galbedex.compat.SlashBladeHooks;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1657.class)
abstract class PlayerEntityMixin {
	/**
	 * A server player's melee hit on a living target goes through SliceCombat. The fourth boolean
	 * local of attack is the sweeping flag.
	 */
	@WrapOperation(method = "attack", at = @At(value = "INVOKE", target = SlashBladeHooks.DAMAGE_NAMED))
	private boolean galbeDex$sliceMelee(
		class_1297 target,
		class_1282 source,
		float amount,
		Operation<Boolean> original,
		@Local(ordinal = 3) LocalBooleanRef sweeping
	) {
		// Only server players hitting living targets are rerouted; client players and non-living
		// targets keep the vanilla damage call.
		if ((Object) this instanceof class_3222 player && target instanceof class_1309 living) {
			// The callback writes through the local reference, so clearing it here turns off the
			// sweep that attack would otherwise do after the hit.
			return SliceCombat.attack(player, living, source, amount,
				() -> original.call(target, source, amount), () -> sweeping.set(false));
		}
		return original.call(target, source, amount);
	}
}
