// Stand-in for Minecraft 1.20.1's Registry (intermediary class_2378); not the game's code.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public interface class_2378<T> {
	// getId; null when the value is not registered (class_7922 gives its default id instead).
	@Nullable class_2960 method_10221(T value);

	// register: adds (or replaces) id -> value and returns value.
	static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
		if (!(registry instanceof class_7922<V> defaulted)) throw new IllegalArgumentException("Not a writable registry: " + registry);
		defaulted.add(id, value);
		return value;
	}
}
