/*
 * Tracks, per thread, which slash-effect entity is currently running an attack. Also holds the two
 * descriptors used to target Entity.damage under named and intermediary mappings.
 */
package dev.galbedex.compat;

import java.util.function.Supplier;

import net.minecraft.class_1297;

public final class SlashBladeHooks {
	public static final String DAMAGE_NAMED = "Lnet/minecraft/entity/Entity;damage(Lnet/minecraft/entity/damage/DamageSource;F)Z";
	public static final String DAMAGE_INTERMEDIARY = "Lnet/minecraft/class_1297;method_5643(Lnet/minecraft/class_1282;F)Z";

	private static final ThreadLocal<class_1297> ACTIVE_EFFECT = new ThreadLocal<>();

	private SlashBladeHooks() {
	}

	public static class_1297 activeEffect() {
		return ACTIVE_EFFECT.get();
	}

	public static <T> T withEffect(class_1297 effect, Supplier<T> attack) {
		class_1297 previous = ACTIVE_EFFECT.get();
		ACTIVE_EFFECT.set(effect);
		try {
			return attack.get();
		} finally {
			// Restoring the previous value lets nested withEffect calls unwind correctly; remove
			// is used when none was set, so nothing lingers on the thread.
			if (previous == null) ACTIVE_EFFECT.remove();
			else ACTIVE_EFFECT.set(previous);
		}
	}
}
