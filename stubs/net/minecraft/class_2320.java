// Stand-in for Minecraft 1.20.1's TallPlantBlock (intermediary class_2320); not the game's code.
package net.minecraft;

import java.util.Map;

// A two-block plant: a lower half (default state) and an upper half (DOUBLE_BLOCK_HALF). Breaking
// either half removes the other.
public class class_2320 extends class_2261 {
	public class_2320() {
		super(class_259.method_1081(2.0 / 16, 0.0, 2.0 / 16, 14.0 / 16, 1.0, 14.0 / 16));
		method_9564().method_11657(class_2741.field_12533, class_2756.field_12609); // both states get raw ids now
	}

	@Override
	protected Map<class_2769<?>, Comparable<?>> defaultProperties() {
		return Map.of(class_2741.field_12533, class_2756.field_12607);
	}

	@Override
	protected void afterPlayerBreak(class_1937 world, class_2338 pos, class_2680 state) {
		class_2756 half = state.method_11654(class_2741.field_12533);
		class_2338 other = half == class_2756.field_12609 ? pos.method_10074() : pos.method_10084();
		class_2680 otherState = world.method_8320(other);
		if (otherState.method_27852(this) && otherState.method_11654(class_2741.field_12533) != half) {
			world.method_8650(other, false);
		}
	}
}
