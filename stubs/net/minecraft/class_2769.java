// Stand-in for Minecraft 1.20.1's Property (intermediary class_2769); not the game's code.
package net.minecraft;

import java.util.Collection;

public abstract class class_2769<T extends Comparable<T>> {
	private final String name;
	private final Class<T> type;

	protected class_2769(String name, Class<T> type) {
		this.name = name;
		this.type = type;
	}

	public Class<T> method_11902() {
		return type;
	}

	public abstract Collection<T> method_11898();

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{name=" + name + ", clazz=" + type + "}";
	}
}
