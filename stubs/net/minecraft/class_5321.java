// Stand-in for Minecraft 1.20.1's RegistryKey (intermediary class_5321); not the game's code.
package net.minecraft;

public final class class_5321<T> {
	private static final class_2960 ROOT = new class_2960("minecraft", "root");

	private final class_2960 registry;
	private final class_2960 value;

	private class_5321(class_2960 registry, class_2960 value) {
		this.registry = registry;
		this.value = value;
	}

	public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		// A new key each call; Minecraft interns keys so that equal keys are one object.
		return new class_5321<>(registry.value, id);
	}

	public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) {
		return new class_5321<>(ROOT, registry);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		return o instanceof class_5321<?> key && registry.equals(key.registry) && value.equals(key.value);
	}

	@Override
	public int hashCode() {
		return 31 * registry.hashCode() + value.hashCode();
	}
}
