/*
 * Wraps keyboard key handling to detect attack presses. GalbeDexClient's press count is sampled
 * before the original handler runs, and that earlier count is reported afterward so the change can
 * be measured.
 */
package dev.galbedex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.galbedex.client.GalbeDexClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
abstract class KeyboardMixin {
	@WrapMethod(method = "onKey")
	private void galbeDex$captureAttackKey(long window, int key, int scanCode, int action, int modifiers, Operation<Void> original) {
		int before = GalbeDexClient.attackPresses();
		original.call(window, key, scanCode, action, modifiers);
		// Only events for the game's own window are reported; events for any other window are
		// still handled normally.
		if (window == class_310.method_1551().method_22683().method_4490()) {
			GalbeDexClient.attackPressed(before);
		}
	}
}
