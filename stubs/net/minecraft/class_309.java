// Stand-in for Minecraft 1.20.1's Keyboard (intermediary class_309); not the game's code.
package net.minecraft;

public class class_309 {
	private final class_310 client;

	public class_309(class_310 client) {
		this.client = client;
	}

	/** onKey: in the client's window, a press (1) or repeat (2) presses the key binding bound to the key; a release (0) lets it go. */
	public void method_1466(long window, int key, int scanCode, int action, int modifiers) {
		// Unlike the game's handler, this ignores open screens and debug keys.
		class_304 binding = class_304.bound(key);
		if (window == client.method_22683().method_4490() && binding != null) binding.setPressed(action != 0);
	}
}
