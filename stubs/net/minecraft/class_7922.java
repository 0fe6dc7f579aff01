// Stand-in for Minecraft 1.20.1's DefaultedRegistry (intermediary class_7922); not the game's code.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// A mutable id <-> value map whose lookups fall back to a default id.
public class class_7922<T> implements class_2378<T> {
	private final class_2960 defaultId;
	private final Map<class_2960, T> byId = new LinkedHashMap<>();
	private final Map<T, class_2960> ids = new IdentityHashMap<>();

	public class_7922(class_2960 defaultId) {
		this.defaultId = defaultId;
	}

	@Override
	public synchronized class_2960 method_10221(T value) {
		class_2960 id = ids.get(value);
		return id == null ? defaultId : id;
	}

	// Registration behind class_2378.method_10230; a second value under the same id replaces the first.
	synchronized void add(class_2960 id, T value) {
		// Minecraft rejects a duplicate id and any addition once a registry is frozen; this one
		// never does.
		T old = byId.put(id, value);
		if (old != null) ids.remove(old);
		class_2960 oldId = ids.put(value, id);
		if (oldId != null && !oldId.equals(id)) byId.remove(oldId);
	}
}
