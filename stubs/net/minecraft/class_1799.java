// Stand-in for Minecraft 1.20.1's ItemStack (intermediary class_1799); not the game's code.
package net.minecraft;

public final class class_1799 {
	private static final class_1792 NONE = new class_1792();
	public static final class_1799 field_8037 = new class_1799(NONE, 0);

	private final class_1792 item;
	private int count;

	public class_1799(class_1792 item) {
		this(item, 1);
	}

	public class_1799(class_1792 item, int count) {
		this.item = item == null ? NONE : item;
		this.count = count;
	}

	public class_1792 method_7909() {
		// An empty stack gives a private placeholder item here, where the game gives air.
		return method_7960() ? NONE : item;
	}

	public boolean method_7960() {
		return item == NONE || count <= 0;
	}

	public boolean method_31573(class_6862<class_1792> tag) {
		return !method_7960() && item.tags.contains(tag);
	}

	public boolean method_31574(class_1792 item) {
		return method_7909() == item;
	}
}
