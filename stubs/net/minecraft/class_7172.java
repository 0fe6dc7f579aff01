// Stand-in for Minecraft 1.20.1's SimpleOption (intermediary class_7172); not the game's code.
package net.minecraft;

public final class class_7172<T> {
	private T value;

	public class_7172(T value) {
		this.value = value;
	}

	public T method_41753() {
		// There is no setter, validation or change callback here.
		return value;
	}
}
