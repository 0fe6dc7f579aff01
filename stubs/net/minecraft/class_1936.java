// Stand-in for Minecraft 1.20.1's WorldAccess (intermediary class_1936); not the game's code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public interface class_1936 extends class_1920, class_1941 {
	class_5819 method_8409();

	@Nullable MinecraftServer method_8503();
}
