// Stand-in for Minecraft 1.20.1's PlantBlock (intermediary class_2261); not the game's code.
package net.minecraft;

// Breaks instantly, nothing to collide with; the outline is a small box in the lower part of the block.
public class class_2261 extends class_2248 {
	public class_2261() {
		this(class_259.method_1081(2.0 / 16, 0.0, 2.0 / 16, 14.0 / 16, 13.0 / 16, 14.0 / 16));
	}

	public class_2261(class_265 outlineShape) {
		super(0.0F, outlineShape, class_259.method_1073());
	}
}
