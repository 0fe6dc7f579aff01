// Stand-in for Minecraft 1.20.1's Blocks (intermediary class_2246); not the game's code.
package net.minecraft;

public class class_2246 {
	public static final class_2248 field_10124 = register("air", new class_2248(0.0F, class_259.method_1073(), class_259.method_1073()) {
		@Override
		public boolean isAir() {
			return true;
		}
	});
	public static final class_2248 field_10340 = register("stone", new class_2248(1.5F, class_259.method_1077(), class_259.method_1077()));
	/**
	 * A plain PlantBlock here; the game's grass is a FernBlock.
	 */
	public static final class_2248 field_10479 = register("grass", new class_2261());
	public static final class_2248 field_10214 = register("tall_grass", new class_2320());
	public static final class_2248 field_10107 = register("white_concrete", new class_2248(1.8F, class_259.method_1077(), class_259.method_1077()));

	private static class_2248 register(String path, class_2248 block) {
		return class_2378.method_10230(class_7923.field_41175, new class_2960("minecraft", path), block);
	}
}
