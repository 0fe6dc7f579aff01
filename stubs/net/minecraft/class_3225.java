// Stand-in for Minecraft 1.20.1's ServerPlayerInteractionManager (intermediary class_3225); not the game's code.
package net.minecraft;

public class class_3225 {
	protected final class_3222 field_14008;
	private class_1934 gameMode = class_1934.field_9215;

	public class_3225(class_3222 player) {
		this.field_14008 = player;
	}

	public class_1934 method_14257() {
		return gameMode;
	}

	// Host helper (the default is survival).
	public void setGameMode(class_1934 gameMode) {
		this.gameMode = gameMode;
	}

	public boolean method_14268() {
		return gameMode == class_1934.field_9220;
	}

	// tryBreakBlock: removes the block when the held item may mine it and the player may break
	// blocks here; true when a block was broken.
	public boolean method_14266(class_2338 pos) {
		class_3218 world = field_14008.method_51469();
		class_2680 state = world.method_8320(pos);
		if (state.method_26215()) return false;
		if (!field_14008.method_6047().method_7909().method_7885(state, world, pos, field_14008)) return false;
		if (field_14008.method_21701(world, pos, gameMode)) return false;
		if (!world.method_8650(pos, false)) return false;
		state.method_26204().afterPlayerBreak(world, pos, state);
		return true;
	}
}
