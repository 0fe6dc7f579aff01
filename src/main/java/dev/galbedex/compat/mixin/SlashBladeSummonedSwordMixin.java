/*
 * Implements SlashBladeCutSource on summoned-sword entities, whose roll comes from getRoll rather
 * than the getRotationRoll used by the other cut entities.
 */
package dev.galbedex.compat.mixin;

import dev.galbedex.compat.SlashBladeCutSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword", remap = false)
abstract class SlashBladeSummonedSwordMixin implements SlashBladeCutSource {
	@Shadow(remap = false)
	public abstract float getRoll();

	@Override
	public float galbeDex$roll() {
		return this.getRoll();
	}
}
