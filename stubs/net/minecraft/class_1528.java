// Stand-in for Minecraft 1.20.1's WitherEntity (intermediary class_1528); not the game's code.
package net.minecraft;

public class class_1528 extends class_1588 {
	public class_1528(class_1299<?> type, class_1937 world) {
		super(type, world);
	}

	@Override
	public class_1310 method_6046() {
		return class_1310.field_6289;
	}
}
