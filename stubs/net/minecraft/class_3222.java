// Stand-in for Minecraft 1.20.1's ServerPlayerEntity (intermediary class_3222); not the game's code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

// Created in a server world; connect it with new class_3244(server, player) or
// server.method_3760().connect(player).
public class class_3222 extends class_1657 {
	public class_3244 field_13987;
	// Not final here: a host may put in its own interaction manager.
	public class_3225 field_13974;

	public class_3222(MinecraftServer server, class_3218 world) {
		// The server argument is not stored here, while the game's player keeps it in a field.
		super(world);
		this.field_13974 = new class_3225(this);
	}

	public class_3218 method_51469() {
		return (class_3218) method_37908();
	}

	@Override
	public boolean method_7337() {
		return field_13974.method_14268();
	}

	@Override
	public boolean method_7325() {
		return field_13974.method_14257() == class_1934.field_9219;
	}
}
