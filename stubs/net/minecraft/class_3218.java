// Stand-in for Minecraft 1.20.1's ServerWorld (intermediary class_3218); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

// new class_3218(server, class_1937.field_25179) creates a world of that server.
public class class_3218 extends class_1937 {
	private final MinecraftServer server;
	private final List<class_3222> players = new ArrayList<>();
	private final class_3215 chunkManager = new class_3215();

	public class_3218(MinecraftServer server, class_5321<class_1937> key) {
		super(key, false);
		this.server = server;
	}

	@Override
	public MinecraftServer method_8503() {
		return server;
	}

	public class_3215 method_14178() {
		return chunkManager;
	}

	@Override
	public List<class_3222> method_18456() {
		return players;
	}

	@Override
	protected void addPlayer(class_1657 player) {
		if (player instanceof class_3222 serverPlayer && !players.contains(serverPlayer)) players.add(serverPlayer);
	}
}
