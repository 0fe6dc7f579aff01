// Stand-in for Minecraft 1.20.1's PlayerManager (intermediary class_3324); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
	private final MinecraftServer server;
	private final List<class_3222> players = new ArrayList<>();

	public class_3324(MinecraftServer server) {
		this.server = server;
	}

	// getPlayerList: the live, mutable list.
	public List<class_3222> method_14571() {
		return players;
	}

	// Host helper: lists the player, spawns it into its world (if not there yet) and opens its
	// connection (player.field_13987). The caller attaches the client end (class_634).
	public class_3244 connect(class_3222 player) {
		if (!players.contains(player)) players.add(player);
		class_3218 world = player.method_51469();
		if (world.method_8469(player.method_5628()) != player) world.method_8649(player);
		return new class_3244(server, player);
	}
}
