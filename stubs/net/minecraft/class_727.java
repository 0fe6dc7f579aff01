// Stand-in for Minecraft 1.20.1's BlockDustParticle (intermediary class_727); not the game's code.
package net.minecraft;

public class class_727 extends class_4003 {
	public class_727(class_638 world, double x, double y, double z, double vx, double vy, double vz, class_2680 state) {
		super(world, x, y, z, vx, vy, vz);
		// Only the gravity is set here; no block sprite, tint or halved scale, as the game's
		// constructor also applies.
		this.field_3844 = 1.0F;
	}
}
