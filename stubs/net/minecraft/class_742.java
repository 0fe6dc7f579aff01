// Stand-in for Minecraft 1.20.1's AbstractClientPlayerEntity (intermediary class_742); not the game's code.
package net.minecraft;

public abstract class class_742 extends class_1657 {
	/**
	 * Fixed here with no setter; the game reads the mode from the player list entry.
	 */
	private class_1934 gameMode = class_1934.field_9215;

	protected class_742(class_638 world) {
		super(world);
	}

	@Override
	public boolean method_7337() {
		return gameMode == class_1934.field_9220;
	}

	@Override
	public boolean method_7325() {
		return gameMode == class_1934.field_9219;
	}
}
