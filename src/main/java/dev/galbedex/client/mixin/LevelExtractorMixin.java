/*
 * Hooks the start of level extraction so GalbeDexClient begins its entity frame before the rest of
 * that extraction runs. It passes the extractor's client level and the camera render state held by
 * its level render state.
 */
package dev.galbedex.client.mixin;

import dev.galbedex.client.GalbeDexClient;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelExtractor.class)
abstract class LevelExtractorMixin {

    @Shadow private ClientLevel level;
    /**
     * Only its cameraRenderState is read, at HEAD, so it holds whatever the extractor has before
     * this extract call does its work.
     */
    @Shadow @Final private LevelRenderState levelRenderState;

    /**
     * レベル抽出の先頭で、エンティティ用のフレームを開始する。
     */
    @Inject(method = "extract", at = @At("HEAD"))
    private void galbeDex$beginEntityFrame(CallbackInfo ci) {
        GalbeDexClient.beginEntityFrame(this.level, this.levelRenderState.cameraRenderState);
    }
}
