/*
 * Mod entry point: registers slice combat, then grass cut handlers, at initialization.
 */
package dev.galbedex;

import net.fabricmc.api.ModInitializer;

public final class GalbeDex implements ModInitializer {
	@Override
	public void onInitialize() {
		SliceCombat.register();
		GrassCut.register();
	}
}
