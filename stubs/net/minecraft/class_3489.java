// Stand-in for Minecraft 1.20.1's ItemTags (intermediary class_3489); not the game's code.
package net.minecraft;

public final class class_3489 {
	public static final class_6862<class_1792> field_42613 = of("hoes");
	public static final class_6862<class_1792> field_42614 = of("pickaxes");
	public static final class_6862<class_1792> field_42615 = of("shovels");

	private class_3489() {}

	private static class_6862<class_1792> of(String path) {
		return class_6862.method_40092(class_7924.field_41197, new class_2960("minecraft", path));
	}
}
