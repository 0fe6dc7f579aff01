// Stand-in for Minecraft 1.20.1's State (intermediary class_2688); not the game's code.
package net.minecraft;

import java.util.Map;

// An owner plus fixed property values; S is the concrete state type returned by method_11657.
public abstract class class_2688<O, S> {
	protected final O owner;
	private final Map<class_2769<?>, Comparable<?>> entries;

	protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
		this.owner = owner;
		this.entries = Map.copyOf(entries);
	}

	public boolean method_28498(class_2769<?> property) {
		return entries.containsKey(property);
	}

	public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
		Comparable<?> value = entries.get(property);
		if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		return property.method_11902().cast(value);
	}

	// with: the state of the same owner with property set to value.
	public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
		Comparable<?> current = entries.get(property);
		if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
		@SuppressWarnings("unchecked") S self = (S) this;
		if (current.equals(value)) return self;
		Map<class_2769<?>, Comparable<?>> changed = new java.util.HashMap<>(entries);
		changed.put(property, value);
		return withEntries(changed);
	}

	// The canonical state of this owner with exactly these entries.
	protected abstract S withEntries(Map<class_2769<?>, Comparable<?>> entries);
}
