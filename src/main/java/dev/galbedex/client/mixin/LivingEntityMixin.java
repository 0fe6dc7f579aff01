/*
 * Suppresses a living entity's death particles on the client while GalbeDexClient reports a
 * finisher for that entity.
 */
package dev.galbedex.client.mixin;

import dev.galbedex.client.GalbeDexClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
abstract class LivingEntityMixin {
	@Inject(method = "addDeathParticles", at = @At("HEAD"), cancellable = true)
	private void galbeDex$hideSmokeDuringFinisher(CallbackInfo callback) {
		// Cancelling at HEAD skips the whole original method, so no particles spawn; otherwise the
		// method runs unchanged.
		if (GalbeDexClient.hasFinisher((class_1309) (Object) this)) callback.cancel();
	}
}
