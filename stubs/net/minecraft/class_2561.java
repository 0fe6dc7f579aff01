// Stand-in for Minecraft 1.20.1's Text (intermediary class_2561); not the game's code.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
	/** What a player reads: for a translatable text, its English text (see class_5250). */
	@Override
	String getString();

	static class_5250 method_43471(String key) {
		return new class_5250(key);
	}

	static class_5250 method_43469(String key, Object... args) {
		return new class_5250(key, args);
	}
}
