// Stand-in for Minecraft 1.20.1's ClientWorld (intermediary class_638); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
	private final List<class_742> players = new ArrayList<>();

	public class_638() {
		this(class_1937.field_25179);
	}

	public class_638(class_5321<class_1937> key) {
		super(key, true);
	}

	@Override
	public MinecraftServer method_8503() {
		return null;
	}

	@Override
	public List<class_742> method_18456() {
		return players;
	}

	// playSound: hands the sound to the client's sound manager (the delay by distance is left out).
	@Override
	public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
			boolean useDistance) {
		class_310.method_1551().method_1483().play(sound, category, volume, pitch, new class_243(x, y, z));
	}

	@Override
	protected void addPlayer(class_1657 player) {
		if (player instanceof class_742 clientPlayer && !players.contains(clientPlayer)) players.add(clientPlayer);
	}
}
