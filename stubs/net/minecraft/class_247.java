// Stand-in for Minecraft 1.20.1's BooleanBiFunction (intermediary class_247); not the game's code.
package net.minecraft;

@FunctionalInterface
public interface class_247 {
	class_247 field_16896 = (a, b) -> a && b;

	boolean apply(boolean a, boolean b);
}
