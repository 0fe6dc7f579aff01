// Stand-in for Minecraft 1.20.1's SpriteBillboardParticle (intermediary class_4003); not the game's code.
package net.minecraft;

public abstract class class_4003 extends class_3940 {
	protected class_4003(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
		super(world, x, y, z, vx, vy, vz);
	}
}
