/*
 * Lets the crosshair pick see through grass that GrassAim allows to be skipped. The wrap around
 * the raycast inside updateTargetedEntity swaps a grass block hit for a ray that passes through
 * grass. It stores the grass hit and range in per-call @Share locals. The RETURN hook reads those
 * locals to settle the result: a nearer target stays, a living entity behind the grass is kept and
 * paired with the grass in GrassAim, and otherwise the grass hit is restored, or a miss when it
 * lies beyond range. GrassAim is cleared on every update, so a pairing lasts only for the update
 * that set it.
 */
package dev.galbedex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalDoubleRef;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import dev.galbedex.client.GrassAim;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * プレイヤーの選択処理で、草に当たった視線をその向こうまで延ばすフック。
 * 草の後ろに{@linkplain class_1309}があれば、その組み合わせを{@link GrassAim}に覚えさせる。
 * In this version the pick is the game renderer's crosshair update.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
abstract class LocalPlayerPickMixin {

    /**
     * {@code updateTargetedEntity}内の{@code Entity.raycast}呼び出しを包み、飛ばせる草なら草を透かしたレイに置き換える。
     */
    @WrapOperation(method = "updateTargetedEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/entity/Entity;raycast(DFZ)Lnet/minecraft/util/hit/HitResult;"))
    private class_239 galbeDex$pickThroughGrass(class_1297 camera, double range,
                                                float tickDelta, boolean fluids,
                                                Operation<class_239> original,
                                                @Share("firstGrass") LocalRef<class_3965> firstGrass,
                                                @Share("blockRange") LocalDoubleRef blockRange) {
        class_310 client = class_310.method_1551();
        class_239 first = original.call(camera, range, tickDelta, fluids);
        // A miss is also a class_3965, so its type is checked as well.
        if (!(first instanceof class_3965 blockHit) || first.method_17783() != class_239.class_240.field_1332) {
            // Entity hits and misses leave firstGrass unset, so the RETURN hook does nothing.
            return first;
        }
        // Either refusal returns the ordinary hit with nothing shared.
        if (!GrassAim.canAim(client, camera)) {
            return first;
        }
        class_1799 held = client.field_1724.method_6047();
        if (!GrassAim.canSkip(camera.method_37908(), camera, held, blockHit.method_17777())) {
            return first;
        }
        // The RETURN hook of the same update reads this. Null there means nothing was replaced.
        firstGrass.set(blockHit);
        // Kept so the RETURN hook can test the grass distance against range squared.
        blockRange.set(range);
        class_243 eye = camera.method_5836(tickDelta);
        // End point is eye plus look times range; eye (0,64,0), look (1,0,0), range 3 gives
        // (3,64,0), so the new ray has the original reach.
        class_243 end = eye.method_1019(camera.method_5828(tickDelta).method_1021(range));
        return GrassAim.raycastThroughGrass(camera.method_37908(), camera, held, eye, end, fluids);
    }

    /**
     * 草を透かした結果を確定する。草より手前のエンティティはそのまま残し、草の後ろの生き物は記憶する。
     * それ以外は草のブロックヒットを返し、届かなければミスにする。
     */
    @Inject(method = "updateTargetedEntity", at = @At("RETURN"))
    private void galbeDex$preferLivingTarget(float tickDelta, CallbackInfo callback,
                                             @Share("firstGrass") LocalRef<class_3965> firstGrass,
                                             @Share("blockRange") LocalDoubleRef blockRange) {
        // Runs before the null check, so every update drops the previous pairing, even one that
        // replaced nothing.
        GrassAim.clear();
        class_3965 firstHit = firstGrass.get();
        if (firstHit == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        // Eye is recomputed from method_1560() at the same tickDelta to measure distances from the
        // viewer.
        class_243 eye = client.method_1560().method_5836(tickDelta);
        class_239 fallback = client.field_1765;
        // Squared distances on both sides, so no square root is needed; grass 2 blocks away gives
        // 4, a target 1.5 away gives 2.25, which is nearer and kept.
        double blockDsq = eye.method_1025(firstHit.method_17784());
        // An entity nearer than the grass keeps the result as it is, also the miss the game makes
        // of one out of reach.
        if (eye.method_1025(fallback.method_17784()) < blockDsq) {
            return;
        }
        // A living entity behind the grass stays the result, and GrassAim records which grass hit
        // it was seen through.
        if (fallback instanceof class_3966 entityHit) {
            if (entityHit.method_17782() instanceof class_1309) {
                GrassAim.remember(client.field_1687, firstHit, entityHit);
                return;
            }
        }
        // Any other result behind the grass, including non-living entities, is discarded.
        client.field_1692 = null;
        // With range 4.5 the limit is 20.25: grass at 3 blocks (9) is restored as a hit, grass at
        // 5 blocks (25) becomes a miss at the same position, side and block.
        if (blockDsq <= blockRange.get() * blockRange.get()) {
            client.field_1765 = firstHit;
        } else {
            client.field_1765 = class_3965.method_17778(
                    firstHit.method_17784(), firstHit.method_17780(), firstHit.method_17777());
        }
    }
}
