/*
 * Offers each model submission to GalbeDexClient.submitWoundModel before vanilla handles it. The
 * hook passes the collection itself along with the model, state, pose, render type, light,
 * overlay, color and sprite. When that call returns true, the vanilla submitModel body is skipped,
 * so the model is drawn only the client's way.
 */
package dev.galbedex.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.galbedex.client.GalbeDexClient;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SubmitNodeCollection.class)
abstract class SubmitNodeCollectionMixin {

    @Inject(method = "submitModel", at = @At("HEAD"), cancellable = true)
    private <S> void galbeDex$submitWoundModel(Model<? super S> model, S state, PoseStack pose, RenderType layer,
                                               int light, int overlay, int color, UvMapping sprite, int outline,
                                               CallbackInfo ci) {
        // The double cast through Object is the usual mixin way to get the target instance typed
        // as SubmitNodeCollection.
        if (GalbeDexClient.submitWoundModel((SubmitNodeCollection) (Object) this, model, state, pose, layer,
                light, overlay, color, sprite)) {
            // Cancelling at HEAD stops vanilla from also queuing this model, which would otherwise
            // draw it twice.
            ci.cancel();
        }
    }
}
