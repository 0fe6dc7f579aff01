/*
 * Hooks entity rendering in two places so GalbeDexClient can take it over. At the head of render
 * it may draw the entity itself and cancel the vanilla method. Around the renderer's own render
 * call it may draw wounds in place of that call. In either case, when GalbeDexClient returns false
 * the vanilla path runs unchanged.
 */
package dev.galbedex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.galbedex.client.GalbeDexClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
abstract class EntityRenderDispatcherMixin {
	/** x, y and z are camera-relative; a running finisher replaces the entity's own model. */
	@Inject(method = "render", at = @At("HEAD"), cancellable = true)
	private <E extends class_1297> void galbeDex$replaceEntityRender(E entity, double x, double y, double z, float yaw,
			float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo callback) {
		// A true return means GalbeDexClient drew the entity, so nothing of the vanilla render may
		// follow, shadows and fire included.
		if (GalbeDexClient.replaceEntityRender((class_898) (Object) this, entity, x, y, z, yaw, tickDelta, light)) {
			callback.cancel();
		}
	}

	@WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/entity/EntityRenderer;render(Lnet/minecraft/entity/Entity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V"))
	private <E extends class_1297> void galbeDex$renderWounds(class_897<E> renderer, E entity, float yaw, float tickDelta,
			class_4587 matrices, class_4597 vertexConsumers, int light, Operation<Void> original) {
		// The renderer and the original operation are passed along so renderWounds can draw the
		// model itself. A false return leaves the call to happen here, exactly once.
		if (!GalbeDexClient.renderWounds(renderer, entity, yaw, tickDelta, renderer.method_23169(entity, tickDelta),
				matrices, vertexConsumers, light, original)) {
			original.call(renderer, entity, yaw, tickDelta, matrices, vertexConsumers, light);
		}
	}
}
