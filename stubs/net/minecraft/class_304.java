// Stand-in for Minecraft 1.20.1's KeyBinding (intermediary class_304); not the game's code.
package net.minecraft;

/** Non-final: a host subclass may implement the mod's accessor interface over field_1661. */
public class class_304 {
	/** timesPressed */
	protected int field_1661;
	private boolean pressed;

	// Only the pressed state is kept, not the name, key code or category.
	public class_304(String translationKey, int code, String category) {
	}

	public boolean method_1434() {
		return pressed;
	}

	/** wasPressed: consumes one counted press. */
	public boolean method_1436() {
		if (field_1661 == 0) return false;
		field_1661--;
		return true;
	}

	/** Host/input setter: a release-to-press change also counts one press in field_1661. */
	public void setPressed(boolean pressed) {
		if (pressed && !this.pressed) field_1661++;
		this.pressed = pressed;
	}
}
