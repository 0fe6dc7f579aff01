/*
 * Keeps the gesture's sensitivity in step with the game's mouse sensitivity option, recomputed at
 * the end of every world tick. Outside a world it keeps its last value, starting at 1.0.
 */
package dev.galbedex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

/**
 * The sensitivity SwipeGesture measures with, taken from the game's mouse sensitivity option so
 * that a swipe stands for the same turn of the view at any setting.
 */
@Environment(EnvType.CLIENT)
final class SwipeSettings {
	/** Adjusted units per raw cursor pixel; 1.0 at the game's default option of 0.5. */
	private static volatile double sensitivity = 1.0;

	private SwipeSettings() {
	}

	static void register() {
		ClientTickEvents.END_WORLD_TICK.register(world -> refresh(class_310.method_1551()));
	}

	static double sensitivity() {
		return sensitivity;
	}

	private static void refresh(class_310 client) {
		// The game turns the view by 8 × (0.6 × option + 0.2)³ × 0.15 degrees per pixel, so one
		// adjusted unit is always 0.15 degrees. The option runs from 0 to 1, which keeps this
		// positive.
		double scale = client.field_1690.method_42495().method_41753() * 0.6 + 0.2;
		// Worked values: option 0.5 gives 0.5³ × 8 = 1.0; option 1 gives 0.8³ × 8 = 4.096; option
		// 0 gives 0.2³ × 8 = 0.064.
		sensitivity = scale * scale * scale * 8.0;
	}
}
