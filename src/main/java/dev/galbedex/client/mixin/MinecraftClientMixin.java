/*
 * Hooks the client's use, pick and attack input so that a grass block found by GrassAim can be
 * acted on in place of whatever the crosshair hits. Use and pick run with the first grass block
 * swapped in as the crosshair target. Each attack is bracketed by GalbeDexClient's beginAttack and
 * endAttack, may be deferred before it starts, and is redirected to the grass only when GrassAim
 * rejects the targeted entity. finishInputEvents is called at the end of each input pass.
 */
package dev.galbedex.client.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.galbedex.client.GalbeDexClient;
import dev.galbedex.client.GrassAim;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
abstract class MinecraftClientMixin {
	@Shadow protected int field_1771;
	@Shadow private boolean method_1536() { throw new AssertionError(); }

	@WrapMethod(method = {"doItemUse", "doItemPick"})
	private void galbeDex$useOriginalBlockTarget(Operation<Void> original) {
		class_310 client = (class_310) (Object) this;
		galbeDex$withBlockTarget(client, GrassAim.firstGrass(client), original);
	}

	@WrapOperation(method = "handleInputEvents", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/MinecraftClient;doAttack()Z"))
	private boolean galbeDex$deferPartialFlick(class_310 client, Operation<Boolean> original) {
		// Deferral is tried only when field_1771 is not positive. Returning true skips doAttack
		// and counts the press as taken, so a held key does not break the crosshair's block meanwhile.
		if (field_1771 <= 0 && GalbeDexClient.deferAttack(this::method_1536)) return true;
		return original.call(client);
	}

	@WrapMethod(method = "doAttack")
	private boolean galbeDex$requireBladeOnAttack(Operation<Boolean> original) {
		// beginAttack is paired with endAttack in the finally block, so the bracket closes even
		// when the original throws or returns early.
		GalbeDexClient.beginAttack();
		try {
			class_310 client = (class_310) (Object) this;
			GrassAim.refreshSwordTarget(client);
			class_3965 grass = GrassAim.firstGrass(client);
			// With no grass, or when GrassAim accepts the targeted entity, the normal attack runs
			// on the real crosshair target; attackGrass is reported first only while field_1771 is
			// not positive.
			if (grass == null || GrassAim.canAim(client, client.method_1560())) {
				if (field_1771 <= 0) GalbeDexClient.attackGrass(client);
				return original.call();
			}
			// Otherwise the attack is replayed with the grass block as the target and the targeted
			// entity cleared.
			return galbeDex$withBlockTarget(client, grass, original);
		} finally {
			GalbeDexClient.endAttack();
		}
	}

	@Inject(method = "handleInputEvents", at = @At("RETURN"))
	private void galbeDex$finishInputEvents(CallbackInfo callback) {
		GalbeDexClient.finishInputEvents();
	}

	// Runs the original with the grass block as crosshair target, then restores the previous target.
	@Unique
	private static <T> T galbeDex$withBlockTarget(class_310 client, class_3965 grass, Operation<T> original) {
		// With no grass block, the original runs against the untouched crosshair target.
		if (grass == null) return original.call();
		// Both the hit result and the targeted entity are saved and restored in finally, so the
		// swap never outlives the call, even if it throws.
		class_239 target = client.field_1765;
		class_1297 targetedEntity = client.field_1692;
		client.field_1765 = grass;
		client.field_1692 = null;
		try {
			return original.call();
		} finally {
			client.field_1765 = target;
			client.field_1692 = targetedEntity;
		}
	}

}
