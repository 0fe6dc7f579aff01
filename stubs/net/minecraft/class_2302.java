// Stand-in for Minecraft 1.20.1's CropBlock (intermediary class_2302); not the game's code.
package net.minecraft;

public class class_2302 extends class_2261 {
	public class_2302() {
		// Every age gets this shape here; in the game crops grow taller with age.
		super(class_259.method_1081(0.0, 0.0, 0.0, 1.0, 2.0 / 16, 1.0));
	}
}
