// Stand-in for Minecraft 1.20.1's Particle (intermediary class_703); not the game's code.
package net.minecraft;

public abstract class class_703 {
	protected final class_638 world;
	/** age / maxAge / gravityStrength */
	protected int field_3866;
	protected int field_3847 = 20;
	protected float field_3844;
	private double x, y, z, velocityX, velocityY, velocityZ;
	private float red = 1.0F, green = 1.0F, blue = 1.0F;
	private boolean dead;

	protected class_703(class_638 world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	protected class_703(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
		this(world, x, y, z);
		method_34753(vx, vy, vz);
	}

	public void method_34753(double vx, double vy, double vz) {
		this.velocityX = vx;
		this.velocityY = vy;
		this.velocityZ = vz;
	}

	public void method_3084(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/** scale: the plain particle has no size; billboards override. */
	public class_703 method_3087(float scale) {
		return this;
	}

	public void method_3077(int maxAge) {
		this.field_3847 = maxAge;
	}

	/** Host stepping: ages, falls by 0.04 per tick per unit of gravity, moves; dies at maxAge. */
	public void tick() {
		if (field_3866++ >= field_3847) {
			dead = true;
			return;
		}
		velocityY -= 0.04 * field_3844;
		x += velocityX;
		y += velocityY;
		z += velocityZ;
	}

	public boolean isAlive() {
		return !dead;
	}

	public class_243 getPos() {
		return new class_243(x, y, z);
	}

	public class_243 getVelocity() {
		return new class_243(velocityX, velocityY, velocityZ);
	}

	public float[] getColor() {
		return new float[] {red, green, blue};
	}

	public int getAge() {
		return field_3866;
	}

	public int getMaxAge() {
		return field_3847;
	}

	public float getGravity() {
		return field_3844;
	}
}
