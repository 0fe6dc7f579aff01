// Stand-in for the Fabric API's PlayerLookup; not Fabric's code. Every player in the same world tracks.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
	private PlayerLookup() {
	}

	public static Collection<class_3222> tracking(class_1297 entity) {
		Collection<class_3222> players = tracking((class_3218) entity.method_37908(), null);
		players.remove(entity);
		return players;
	}

	/**
	 * Ignores pos and returns all players in the world; Fabric returns that chunk's watchers.
	 */
	public static Collection<class_3222> tracking(class_3218 world, class_2338 pos) {
		List<class_3222> players = new ArrayList<>();
		for (class_1657 player : world.method_18456()) {
			if (player instanceof class_3222 serverPlayer) players.add(serverPlayer);
		}
		return players;
	}
}
