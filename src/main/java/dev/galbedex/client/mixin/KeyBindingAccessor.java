/*
 * Exposes the key binding's private timesPressed counter on the client through an accessor that
 * Mixin generates.
 */
package dev.galbedex.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_304.class)
public interface KeyBindingAccessor {
	@Accessor("timesPressed")
	int galbeDex$getTimesPressed();
}
