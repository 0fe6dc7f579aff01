// Stand-in for Minecraft 1.20.1's PlayerEntity (intermediary class_1657); not the game's code.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
	protected class_1657(class_1299<?> type, class_1937 world) {
		super(type, world);
		this.standingEyeHeight = 1.62F;
	}

	protected class_1657(class_1937 world) {
		this(class_1299.field_6097, world);
	}

	public boolean method_7337() {
		return false;
	}

	// isBlockBreakingRestricted: adventure and spectator players may not break blocks.
	public boolean method_21701(class_1937 world, class_2338 pos, class_1934 gameMode) {
		return gameMode == class_1934.field_9216 || gameMode == class_1934.field_9219;
	}
}
