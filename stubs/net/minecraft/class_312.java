// Stand-in for Minecraft 1.20.1's Mouse (intermediary class_312); not the game's code.
package net.minecraft;

public class class_312 {
	private final class_310 client;
	/** cursorDeltaX / cursorDeltaY: movement not yet consumed by method_1606 (a host's subclass reads them). */
	protected double field_1789;
	protected double field_1787;
	private boolean cursorLocked = true;

	public class_312(class_310 client) {
		this.client = client;
	}

	public boolean method_1613() {
		return cursorLocked;
	}

	/**
	 * updateMouse: consumes the pending cursor movement; with the cursor locked and the window
	 * focused it turns the player by 8 x (0.6 x sensitivity + 0.2)^3 x 0.15 degrees per pixel.
	 */
	public void method_1606() {
		class_746 player = client.field_1724;
		if (player != null && cursorLocked && client.method_1569()) {
			// This stub ignores the invert-mouse and smooth-camera options, which the game applies
			// at this point.
			double scale = client.field_1690.method_42495().method_41753() * 0.6 + 0.2;
			double degreesPerPixel = scale * scale * scale * 8.0 * 0.15;
			player.method_36456((float) (player.method_36454() + field_1789 * degreesPerPixel));
			player.method_36457((float) class_3532.method_15350(player.method_36455() + field_1787 * degreesPerPixel, -90.0, 90.0));
		}
		field_1789 = 0.0;
		field_1787 = 0.0;
	}

	/** onMouseButton: the left button (0) drives the attack key; action 1 press, 0 release. */
	public void method_1601(long window, int button, int action, int mods) {
		if (window != client.method_22683().method_4490() || button != 0) return;
		if (action == 1) client.field_1690.field_1886.setPressed(true);
		else if (action == 0) client.field_1690.field_1886.setPressed(false);
	}

	/** Host setter. */
	public void addCursorDelta(double dx, double dy) {
		field_1789 += dx;
		field_1787 += dy;
	}
}
