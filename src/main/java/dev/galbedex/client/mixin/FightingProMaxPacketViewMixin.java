/*
 * Makes the client-side LimbPacket class, when present, implement LimbBreakV1; @Pseudo lets this
 * apply without that class at build time.
 */
package dev.galbedex.client.mixin;

import dev.galbedex.client.compat.LimbBreakV1;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "dev.arcslicelimbs.net.LimbPacket", remap = false)
abstract class FightingProMaxPacketViewMixin implements LimbBreakV1 {
}
