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

	// processBlockBreakingAction, for START_DESTROY_BLOCK alone: a creative player, or a delta of
	// 1 or more, finishes mining at once; slower mining is not kept.
	public void method_14263(class_2338 pos, class_2846.class_2847 action, class_2350 direction, int worldHeight, int sequence) {
		if (action != class_2846.class_2847.field_12968) return;
		if (method_14268()) {
			finishMining(pos, sequence, "creative destroy");
			return;
		}
		class_2680 state = field_14008.method_51469().method_8320(pos);
		if (!state.method_26215() && calcBlockBreakingDelta(state, pos) >= 1.0F) finishMining(pos, sequence, "insta mine");
	}

	// finishMining
	public void method_21717(class_2338 pos, int sequence, String reason) {
		// This stub ignores the sequence and reason, while the game uses them to log the attempt
		// and sends the block back to the client when the break fails.
		tryBreakBlock(pos);
	}

	// Each call above and below that a mod's mixin wraps, alone, so a host can wrap that call site.
	protected void finishMining(class_2338 pos, int sequence, String reason) {
		method_21717(pos, sequence, reason);
	}

	protected boolean tryBreakBlock(class_2338 pos) {
		return method_14266(pos);
	}

	protected float calcBlockBreakingDelta(class_2680 state, class_2338 pos) {
		return state.method_26165(field_14008, field_14008.method_37908(), pos);
	}

	protected boolean canMine(class_1792 item, class_2680 state, class_2338 pos) {
		return item.method_7885(state, field_14008.method_51469(), pos, field_14008);
	}

	// tryBreakBlock: removes the block when the held item may mine it and the player may break
	// blocks here; true when a block was broken.
	public boolean method_14266(class_2338 pos) {
		class_3218 world = field_14008.method_51469();
		class_2680 state = world.method_8320(pos);
		if (state.method_26215()) return false;
		if (!canMine(field_14008.method_6047().method_7909(), state, pos)) return false;
		if (field_14008.method_21701(world, pos, gameMode)) return false;
		if (!world.method_8650(pos, false)) return false;
		// Here only afterPlayerBreak runs after removal, while the game also calls the block's
		// onBreak before removing it and, outside creative mode, wears down the held tool.
		state.method_26204().afterPlayerBreak(world, pos, state);
		return true;
	}
}
