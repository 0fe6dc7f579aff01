// Stand-in for Minecraft 1.20.1's Particle (intermediary class_703); not the game's code.
package net.minecraft;

public abstract class class_703 {
	/** age / maxAge / gravityStrength */
	protected int field_3866;
	/**
	 * A fixed 20 here, where Minecraft gives each particle a random maximum age.
	 */
	protected int field_3847 = 20;
	protected float field_3844;

	/** Nothing moves or draws a particle here, so neither its position, velocity nor colour is kept. */
	protected class_703(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
	}

	public void method_34753(double vx, double vy, double vz) {
	}

	public void method_3084(float red, float green, float blue) {
	}

	/** scale: the plain particle has no size; billboards override. */
	public class_703 method_3087(float scale) {
		return this;
	}

	public void method_3077(int maxAge) {
		this.field_3847 = maxAge;
	}
}
