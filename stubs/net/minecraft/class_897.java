// Stand-in for Minecraft 1.20.1's EntityRenderer (intermediary class_897); not the game's code.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
	protected class_897() {
	}

	public class_243 method_23169(T entity, float tickDelta) {
		return class_243.field_1353;
	}

	/**
	 * Empty here, where the game's base renderer draws the name label.
	 */
	public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
	}

	public abstract class_2960 method_3931(T entity);
}
