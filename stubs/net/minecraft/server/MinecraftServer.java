// Stand-in for Minecraft 1.20.1's MinecraftServer (intermediary net.minecraft.server.MinecraftServer); not the game's code.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_4093;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

// Holds its players, worlds (added by the class_3218 constructor) and tick count.
public class MinecraftServer extends class_4093<Runnable> {
	private final class_3324 playerManager = new class_3324(this);
	private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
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

	public void addWorld(class_3218 world) {
		worlds.put(world.method_27983(), world);
	}

	public @Nullable class_3218 method_3847(class_5321<class_1937> key) {
		return worlds.get(key);
	}

	public @Nullable class_3218 method_30002() {
		return worlds.get(class_1937.field_25179);
	}

	public Iterable<class_3218> method_3738() {
		return new ArrayList<>(worlds.values());
	}
}
