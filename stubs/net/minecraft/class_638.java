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

	@Override
	protected void addPlayer(class_1657 player) {
		if (player instanceof class_742 clientPlayer && !players.contains(clientPlayer)) players.add(clientPlayer);
	}
}
