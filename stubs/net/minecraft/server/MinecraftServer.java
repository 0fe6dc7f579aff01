// Stand-in for Minecraft 1.20.1's MinecraftServer (intermediary net.minecraft.server.MinecraftServer); not the game's code.
package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraft.class_3324;
import net.minecraft.class_4093;

// Holds its players and tick count.
public class MinecraftServer extends class_4093<Runnable> {
	private final class_3324 playerManager = new class_3324(this);
	private int ticks;

	public MinecraftServer() {
	}

	public class_3324 method_3760() {
		return playerManager;
	}

	public int method_3780() {
		return ticks;
	}

	// tick: only advances the tick counter.
	public void method_3748(BooleanSupplier shouldKeepTicking) {
		ticks++;
	}
}
