package dev.galbedex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import dev.galbedex.client.GrassAim;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * プレイヤーの選択処理で、草に当たった視線をその向こうまで延ばすフック。
 * 草の後ろに{@linkplain LivingEntity}があれば、その組み合わせを{@link GrassAim}に覚えさせる。
 */
@Mixin(LocalPlayer.class)
abstract class LocalPlayerPickMixin {

    /**
     * {@code pick}内の{@code Entity.pick}呼び出しを包み、飛ばせる草なら草を透かしたレイに置き換える。
     */
    @WrapOperation(method = "pick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;pick(DFZ)Lnet/minecraft/world/phys/HitResult;"))
    private static HitResult galbeDex$pickThroughGrass(Entity camera, double range,
                                                       float tickrate, boolean fluids,
                                                       Operation<HitResult> original,
                                                       @Share("firstGrass") LocalRef<BlockHitResult> firstGrass) {
        Minecraft client = Minecraft.getInstance();
        // The vanilla ray always runs first. Only a hit on grass that can be aimed and skipped is
        // replaced.
        HitResult first = original.call(camera, range, tickrate, fluids);
        // A miss is also a BlockHitResult, so its type is checked as well.
        if (!(first instanceof BlockHitResult blockHit) || first.getType() != HitResult.Type.BLOCK) {
            return first;
        }
        if (!GrassAim.canAim(client, camera)) {
            return first;
        }
        ItemStack held = client.player.getMainHandItem();
        if (!GrassAim.canSkip(camera.level(), camera, held, blockHit.getBlockPos())) {
            return first;
        }
        // The RETURN hook of the same pick call reads this. Null there means nothing was replaced.
        firstGrass.set(blockHit);
        Vec3 eye = camera.getEyePosition(tickrate);
        // The end point uses the original range, so the ray through grass reaches no further than
        // the vanilla ray.
        Vec3 end = eye.add(camera.getViewVector(tickrate).scale(range));
        return GrassAim.raycastThroughGrass(camera.level(), camera, held, eye, end, fluids);
    }

    /**
     * 草を透かした結果を確定する。草より手前のエンティティはそのまま残し、草の後ろの生き物は記憶する。
     * それ以外は草のブロックヒットを返し、届かなければミスにする。
     */
    @Inject(method = "pick", at = @At("RETURN"), cancellable = true)
    private static void galbeDex$preferLivingTarget(Entity camera, double blockRange, double entityRange,
                                                    float tickrate, CallbackInfoReturnable<HitResult> cir,
                                                    @Share("firstGrass") LocalRef<BlockHitResult> firstGrass) {
        // This is cleared on every pick, so a remembered pairing lasts one pick at most.
        GrassAim.clear();
        BlockHitResult firstHit = firstGrass.get();
        if (firstHit == null) {
            return;
        }
        Vec3 eye = camera.getEyePosition(tickrate);
        HitResult fallback = cir.getReturnValue();
        double blockDsq = eye.distanceToSqr(firstHit.getLocation());
        if (fallback instanceof EntityHitResult entityHit) {
            // An entity nearer than the grass keeps the result as it is.
            if (eye.distanceToSqr(entityHit.getLocation()) < blockDsq) {
                return;
            }
            if (entityHit.getEntity() instanceof LivingEntity) {
                GrassAim.remember(Minecraft.getInstance().level, firstHit, entityHit);
                return;
            }
        }
        // Squared distances are compared. A blockRange of 4.5 means 20.25. Grass out of reach
        // becomes a miss at the grass position.
        if (blockDsq <= blockRange * blockRange) {
            cir.setReturnValue(firstHit);
        } else {
            cir.setReturnValue(BlockHitResult.miss(
                    firstHit.getLocation(), firstHit.getDirection(), firstHit.getBlockPos()));
        }
    }
}
