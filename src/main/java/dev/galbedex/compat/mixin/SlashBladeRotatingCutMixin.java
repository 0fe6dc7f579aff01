/*
 * Implements SlashBladeCutSource on slash effect and drive entities by forwarding galbeDex$roll to
 * their own getRotationRoll. That method is shadowed without remapping because the target is not a
 * Minecraft class.
 */
package dev.galbedex.compat.mixin;

import dev.galbedex.compat.SlashBladeCutSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = {
		"mods.flammpfeil.slashblade.entity.EntitySlashEffect",
		"mods.flammpfeil.slashblade.entity.EntityDrive"
}, remap = false)
abstract class SlashBladeRotatingCutMixin implements SlashBladeCutSource {
	@Shadow(remap = false)
	public abstract float getRotationRoll();

	@Override
	public float galbeDex$roll() {
		return this.getRotationRoll();
	}
}
