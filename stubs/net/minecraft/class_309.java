// Stand-in for Minecraft 1.20.1's Keyboard (intermediary class_309); not the game's code.
package net.minecraft;

public class class_309 {
	private final class_310 client;

	public class_309(class_310 client) {
		this.client = client;
	}

	/** onKey: a key equal to the attack key's code presses (action 1) or releases (0) it. */
	public void method_1466(long window, int key, int scanCode, int action, int modifiers) {
		class_304 attack = client.field_1690.field_1886;
		if (window != client.method_22683().method_4490() || key != attack.code) return;
		if (action == 1) attack.setPressed(true);
		else if (action == 0) attack.setPressed(false);
	}
}
