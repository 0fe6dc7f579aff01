// Stand-in for Minecraft 1.20.1's KeyBinding (intermediary class_304); not the game's code.
package net.minecraft;

/** Non-final: a host subclass may implement the mod's accessor interface over field_1661. */
public class class_304 {
	/** timesPressed */
	protected int field_1661;
	private final String translationKey;
	final int code;
	private final String category;
	private boolean pressed;

	public class_304(String translationKey, int code, String category) {
		this.translationKey = translationKey;
		this.code = code;
		this.category = category;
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

	public String getTranslationKey() {
		return translationKey;
	}

	public String getCategory() {
		return category;
	}
}
