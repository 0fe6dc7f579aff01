// Stand-in for Minecraft 1.20.1's AbstractSkeletonEntity (intermediary class_1547); not the game's code.
package net.minecraft;

public abstract class class_1547 extends class_1588 {
	protected class_1547(class_1299<?> type, class_1937 world) {
		super(type, world);
	}

	@Override
	public class_1310 method_6046() {
		return class_1310.field_6289;
	}
}
