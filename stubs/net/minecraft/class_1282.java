// Stand-in for Minecraft 1.20.1's DamageSource (intermediary class_1282); not the game's code.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1282 {
	private final String name;
	private final @Nullable class_1297 source;
	private final @Nullable class_1297 attacker;

	// name: e.g. "player"; source: the direct cause (projectile or the attacker itself); attacker: who is responsible.
	public class_1282(String name, @Nullable class_1297 source, @Nullable class_1297 attacker) {
		this.name = name;
		this.source = source;
		this.attacker = attacker;
	}

	public String method_5525() {
		return name;
	}

	public @Nullable class_1297 method_5526() {
		return source;
	}

	public @Nullable class_1297 method_5529() {
		return attacker;
	}
}
