/*
 * Adds the SlashBladeItem marker to the SlashBlade item class, if that class is present at
 * runtime.
 */
package dev.galbedex.compat.mixin;

import dev.galbedex.compat.SlashBladeItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "mods.flammpfeil.slashblade.item.ItemSlashBlade", remap = false)
abstract class SlashBladeItemMixin implements SlashBladeItem {
}
