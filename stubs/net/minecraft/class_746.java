// Stand-in for Minecraft 1.20.1's ClientPlayerEntity (intermediary class_746); not the game's code.
package net.minecraft;

public class class_746 extends class_742 {
	// Its network handler; null until the host connects it.
	public class_634 field_3944;

	public class_746(class_638 world) {
		super(world);
	}
}
