// Stand-in for Minecraft 1.20.1's MinecraftClient (intermediary class_310); not the game's code.
package net.minecraft;

/** A plain client: public parts the host fills in (player, world, ...), executor tasks run at once. */
public class class_310 extends class_4093<Runnable> {
	private static class_310 instance;
	/** player / world / options / crosshairTarget / targetedEntity / currentScreen */
	public class_746 field_1724;
	public class_638 field_1687;
	public class_315 field_1690 = new class_315();
	public class_239 field_1765;
	public class_1297 field_1692;
	public class_437 field_1755;
	/** gameRenderer / mouse / keyboard / particleManager / textRenderer */
	public class_757 field_1773;
	public class_312 field_1729;
	public class_309 field_1774;
	public class_702 field_1713 = new class_702();
	public class_327 field_1772 = new class_327();
	/** attackCooldown */
	protected int field_1771;
	/**
	 * The handle 1 and the 854 by 480 size are fixed here, while the game opens its window through
	 * GLFW and takes the size from its launch settings.
	 */
	private final class_1041 window = new class_1041(1L, 854, 480);
	private final class_898 entityRenderDispatcher = new class_898();
	private final class_776 blockRenderManager = new class_776();
	private final class_1144 soundManager = new class_1144();
	private final class_276 framebuffer = new class_276(854, 480, 1, 2);
	private class_4071 overlay;
	private class_1297 cameraEntity;
	private float tickDelta;
	private boolean windowFocused = true;
	/** The target the last item use acted on (host reads it). */
	public class_239 usedOn;

	/** Becomes the instance method_1551() returns. */
	public class_310() {
		field_1729 = new class_312(this);
		field_1774 = new class_309(this);
		field_1773 = new class_757(this);
		instance = this;
	}

	public static class_310 method_1551() {
		// When no client exists yet, this stub creates one, while the game's getInstance only
		// returns the client made at startup.
		if (instance == null) new class_310();
		return instance;
	}

	public class_634 method_1562() {
		return field_1724 == null ? null : field_1724.field_3944;
	}

	public class_1297 method_1560() {
		return cameraEntity != null ? cameraEntity : field_1724;
	}

	public class_898 method_1561() {
		return entityRenderDispatcher;
	}

	public class_776 method_1541() {
		return blockRenderManager;
	}

	public class_1144 method_1483() {
		return soundManager;
	}

	public class_276 method_1522() {
		return framebuffer;
	}

	public class_4071 method_18506() {
		return overlay;
	}

	public float method_1488() {
		return tickDelta;
	}

	public class_1041 method_22683() {
		return window;
	}

	public boolean method_1569() {
		return windowFocused;
	}

	/** tick: counts the attack cooldown down. */
	public void method_1574() {
		if (field_1771 > 0) field_1771--;
	}

	/**
	 * handleInputEvents: each counted press of the attack key attacks; when none was taken, a held
	 * key goes on attacking the crosshair's block, as handleBlockBreaking does.
	 */
	public void method_1508() {
		boolean taken = false;
		while (field_1690.field_1886.method_1436()) taken |= doAttack();
		if (!taken && field_1771 <= 0 && field_1690.field_1886.method_1434() && field_1765 instanceof class_3965 hit
				&& hit.method_17783() == class_239.class_240.field_1332
				&& !field_1687.method_8320(hit.method_17777()).method_26215()) {
			attackBlock(hit.method_17777(), hit.method_17780());
		}
	}

	/**
	 * doAttack: attacks the crosshair's entity or non-air block; one that hits neither sets the
	 * attack cooldown. True when the attacked block is gone.
	 */
	protected boolean method_1536() {
		if (field_1771 > 0 || field_1724 == null) return false;
		if (field_1765 instanceof class_3966 hit) {
			attackEntity(hit.method_17782());
			return false;
		}
		if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
				&& !field_1687.method_8320(hit.method_17777()).method_26215()) {
			attackBlock(hit.method_17777(), hit.method_17780());
			return field_1687.method_8320(hit.method_17777()).method_26215();
		}
		// This stub sets the cooldown in every game mode, while the game sets it only when the
		// interaction manager has limited attack speed, which creative mode lacks.
		field_1771 = 10;
		return false;
	}

	/** doItemUse: the use of the held item, on the crosshair target; the stand-in keeps what it was used on. */
	public void method_1583() {
		usedOn = field_1765;
	}

	/** doItemPick: a targeted block's item goes into the main hand; an entity target picks nothing. */
	public void method_1511() {
		if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
			class_2248 block = field_1687.method_8320(hit.method_17777()).method_26204();
			if (!block.isAir()) field_1724.method_6122(class_1268.field_5808, new class_1799(block.method_8389()));
		}
	}

	// Each call above that a mod's mixin wraps, alone, so a host can wrap that call site; and the
	// interaction manager's attacks, which a host carries to its server.
	protected boolean doAttack() {
		return method_1536();
	}

	protected void attackEntity(class_1297 target) {
	}

	protected void attackBlock(class_2338 pos, class_2350 side) {
	}

	/** Host setter. */
	public void setTickDelta(float tickDelta) {
		this.tickDelta = tickDelta;
	}
}
