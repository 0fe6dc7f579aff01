// Stand-in for Minecraft 1.20.1's LivingEntity (intermediary class_1309); not the game's code.
package net.minecraft;

// Health (max 20 by default) and absorption; damage eats absorption first, and at 0 health the
// entity is dead: it stays in the world for 20 more ticks (deathTime), then is discarded.
public abstract class class_1309 extends class_1297 {
	private float maxHealth = 20.0F;
	private float health;
	/**
	 * No setter exists in this stub, so absorption stays 0, unlike the game's setAbsorptionAmount.
	 */
	private float absorption;
	private boolean usingItem;
	private class_1306 mainArm = class_1306.field_6183;
	private class_1799 mainHand = class_1799.field_8037;
	public float field_6283;
	public float field_6220;
	public int field_6213;
	public int field_6235;
	public boolean field_6252;
	public int field_6279;
	public class_1268 field_6266 = class_1268.field_5808;

	protected class_1309(class_1299<?> type, class_1937 world) {
		super(type, world);
		this.health = method_6063();
	}

	public float method_6032() {
		return health;
	}

	public void method_6033(float health) {
		this.health = Math.max(0.0F, Math.min(method_6063(), health));
	}

	public float method_6063() {
		return maxHealth;
	}

	// Host helper: sets the max health and clamps the current health to it.
	public void setMaxHealth(float maxHealth) {
		this.maxHealth = maxHealth;
		method_6033(health);
	}

	public float method_6067() {
		return absorption;
	}

	public boolean method_29504() {
		return health <= 0.0F;
	}

	@Override
	public boolean method_5805() {
		return !method_31481() && health > 0.0F;
	}

	@Override
	public float method_43078() {
		return field_6283;
	}

	public class_1310 method_6046() {
		return class_1310.field_6290;
	}

	public class_1306 method_6068() {
		return mainArm;
	}

	public boolean method_6115() {
		return usingItem;
	}

	public class_1799 method_6047() {
		return mainHand;
	}

	// setStackInHand; only the main hand is kept.
	public void method_6122(class_1268 hand, class_1799 stack) {
		if (stack == null) stack = class_1799.field_8037;
		if (hand == class_1268.field_5808) mainHand = stack;
	}

	// swingHand: starts the 6-tick swing.
	public void method_6104(class_1268 hand) {
		field_6266 = hand;
		field_6252 = true;
		field_6279 = -1;
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		if (method_31481() || method_29504() || !Float.isFinite(amount) || amount <= 0.0F) return false;
		// Each accepted hit lands in full, with no armor and no hurt cooldown; the game, for a
		// while after a hit, counts only damage above the last one.
		float absorbed = Math.min(absorption, amount);
		absorption -= absorbed;
		method_6033(health - (amount - absorbed));
		field_6235 = 10;
		return true;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		field_6220 = field_6283;
		if (field_6235 > 0) field_6235--;
		if (field_6252 && ++field_6279 >= 6) {
			field_6279 = 0;
			field_6252 = false;
		}
		if (method_29504() && ++field_6213 >= 20) method_31472();
	}
}
