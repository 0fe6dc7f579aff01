/*
 * Wraps the swing offset in first-person item rendering so SwordSwing can apply its own swing in
 * place of the vanilla one. The player, hand and item come from renderFirstPersonItem's arguments
 * through MixinExtras locals.
 */
package dev.galbedex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.galbedex.client.SwordSwing;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
abstract class HeldItemRendererMixin {
	/** A main-hand sword swing replaces the vanilla swing offset. */
	@WrapOperation(method = "renderFirstPersonItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/item/HeldItemRenderer;applySwingOffset(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/util/Arm;F)V"))
	private void galbeDex$swordSwing(class_759 renderer, class_4587 matrices, class_1306 arm, float swingProgress,
			Operation<Void> original, @Local(argsOnly = true) class_742 player, @Local(argsOnly = true) class_1268 hand,
			@Local(argsOnly = true) class_1799 item) {
		// When SwordSwing declines, the vanilla offset is applied with the same matrices, arm and
		// progress.
		if (!SwordSwing.render(player, hand, item, matrices, arm, swingProgress)) {
			original.call(renderer, matrices, arm, swingProgress);
		}
	}
}
