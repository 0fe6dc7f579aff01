// Stand-in for Minecraft 1.20.1's PlayerEntity (intermediary class_1657); not the game's code.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
	/** The attack damage attribute's value (host setter). */
	public float attackDamage = 1.0F;
	/** attack's sweeping local (its fourth boolean), kept here so a host's wrap of the damage call reaches it. */
	protected boolean sweeping;

	protected class_1657(class_1299<?> type, class_1937 world) {
		super(type, world);
		this.standingEyeHeight = 1.62F;
	}

	protected class_1657(class_1937 world) {
		this(class_1299.field_6097, world);
	}

	/**
	 * attack: the attack damage on the target; a sword's hit that lands and keeps the sweeping flag
	 * sweeps the living entities beside the target for 1.
	 */
	public void method_7324(class_1297 target) {
		class_1282 source = new class_1282("player", this, this);
		// Any main-hand sword sets this here; the game also needs a fully charged, non-critical,
		// slow swing on the ground.
		sweeping = method_6047().method_7909() instanceof class_1829;
		if (!damage(target, source, attackDamage) || !sweeping) return;
		for (class_1297 entity : method_37908().method_18112()) {
			if (entity instanceof class_1309 living && entity != this && entity != target
					&& entity.method_5829().method_994(target.method_5829().method_1009(1.0, 0.25, 1.0))
					&& method_19538().method_1025(entity.method_19538()) < 9.0) {
				living.method_5643(source, 1.0F);
			}
		}
	}

	/** The damage call in attack, alone, so a host can wrap that call site. */
	protected boolean damage(class_1297 target, class_1282 source, float amount) {
		return target.method_5643(source, amount);
	}

	/**
	 * Always false here; in the game, true in creative mode.
	 */
	public boolean method_7337() {
		return false;
	}

	// isBlockBreakingRestricted: adventure and spectator players may not break blocks.
	public boolean method_21701(class_1937 world, class_2338 pos, class_1934 gameMode) {
		return gameMode == class_1934.field_9216 || gameMode == class_1934.field_9219;
	}
}
