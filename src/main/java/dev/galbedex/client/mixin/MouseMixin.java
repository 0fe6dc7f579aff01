/*
 * Feeds mouse movement and button presses to GalbeDexClient. Cursor deltas are captured before
 * updateMouse runs, and the vertical one is negated so that positive means up. After the update,
 * the deltas go to sampleLook only when both client checks pass; otherwise any buffered attack is
 * cancelled.
 */
package dev.galbedex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.galbedex.client.GalbeDexClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
abstract class MouseMixin {
	@Shadow private double field_1789;
	@Shadow private double field_1787;

	@WrapMethod(method = "updateMouse")
	private void galbeDex$sampleMouseInput(Operation<Void> original) {
		double right = field_1789;
		double up = -field_1787;
		original.call();
		class_310 client = class_310.method_1551();
		if (client.field_1729.method_1613() && client.method_1569()) GalbeDexClient.sampleLook(right, up);
		else GalbeDexClient.cancelBufferedAttack();
	}

	@WrapMethod(method = "onMouseButton")
	private void galbeDex$captureAttackButton(long window, int button, int action, int modifiers, Operation<Void> original) {
		int before = GalbeDexClient.attackPresses();
		original.call(window, button, action, modifiers);
		if (window == class_310.method_1551().method_22683().method_4490()) {
			GalbeDexClient.attackPressed(before);
		}
	}
}
