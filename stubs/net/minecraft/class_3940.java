// Stand-in for Minecraft 1.20.1's BillboardParticle (intermediary class_3940); not the game's code.
package net.minecraft;

public abstract class class_3940 extends class_703 {
	/**
	 * This stub fixes the starting size at 0.1, while the game randomises it for each particle.
	 */
	protected float scale = 0.1F;

	protected class_3940(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
		super(world, x, y, z, vx, vy, vz);
	}

	/** getSize */
	public float method_18132(float tickDelta) {
		return scale;
	}

	@Override
	public class_703 method_3087(float scale) {
		this.scale *= scale;
		return super.method_3087(scale);
	}
}
