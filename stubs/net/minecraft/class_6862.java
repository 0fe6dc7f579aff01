// Stand-in for Minecraft 1.20.1's TagKey (intermediary class_6862); not the game's code.
package net.minecraft;

// Value equality only; membership is kept by the tagged objects.
public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 id) {
	public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		// New each call; Minecraft interns tag keys.
		return new class_6862<>(registry, id);
	}
}
