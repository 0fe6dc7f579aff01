// Stand-in for Minecraft 1.20.1's KeyBinding (intermediary class_304); not the game's code.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Non-final: a host subclass may implement the mod's accessor interface over field_1661. */
public class class_304 {
	private static final Map<Integer, class_304> BOUND = new ConcurrentHashMap<>();
	/** timesPressed */
	protected int field_1661;
	private boolean pressed;

	// The binding is the newest one made for its keyboard key code; the name and category are not kept.
	public class_304(String translationKey, int code, String category) {
		BOUND.put(code, this);
	}

	/** The binding of a keyboard key code, or null. */
	static class_304 bound(int code) {
		return BOUND.get(code);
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
		// The game's setPressed only stores the flag and counts presses in its key handler,
		// repeats included; here a repeat counts nothing.
		if (pressed && !this.pressed) field_1661++;
		this.pressed = pressed;
	}
}
