// Stand-in for Minecraft 1.20.1's Registries (intermediary class_7923); not the game's code.
package net.minecraft;

public class class_7923 {
	public static final class_7922<class_2248> field_41175 = new class_7922<>(new class_2960("minecraft", "air"));
	public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(new class_2960("minecraft", "pig"));
	public static final class_7922<class_1792> field_41178 = new class_7922<>(new class_2960("minecraft", "air"));

	static {
		// The vanilla entries register themselves when their holders load; load them now so id
		// lookups see them even before anything touched those classes.
		try {
			Class.forName("net.minecraft.class_2246");
			Class.forName("net.minecraft.class_1299");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
