// Stand-in for Minecraft 1.20.1's ServerPlayNetworkHandler (intermediary class_3244); not the game's code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

// The server end of one player's connection; creating it makes it the player's field_13987.
public class class_3244 {
	public final MinecraftServer server;
	public final class_3222 field_14140;
	// The client end of this connection (set by the host / class_634's constructor).
	public class_634 client;

	public class_3244(MinecraftServer server, class_3222 player) {
		this.server = server;
		this.field_14140 = player;
		player.field_13987 = this;
	}
}
