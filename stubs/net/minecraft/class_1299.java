// Stand-in for Minecraft 1.20.1's EntityType (intermediary class_1299); not the game's code.
package net.minecraft;

// Just a size; identity is the registry entry (register with class_2378.method_10230(class_7923.field_41177, id, type)).
public class class_1299<T extends class_1297> {
	public static final class_1299<class_1642> field_6051 = register("zombie", new class_1299<>(0.6F, 1.95F));
	public static final class_1299<?> field_6075 = register("skeleton_horse", new class_1299<>(1.3964844F, 1.6F));
	public static final class_1299<class_1657> field_6097 = register("player", new class_1299<>(0.6F, 1.8F));

	private final float width;
	private final float height;

	public class_1299(float width, float height) {
		this.width = width;
		this.height = height;
	}

	private static <T extends class_1297> class_1299<T> register(String path, class_1299<T> type) {
		return class_2378.method_10230(class_7923.field_41177, new class_2960("minecraft", path), type);
	}

	public float method_17685() {
		return width;
	}

	public float method_17686() {
		return height;
	}

	@Override
	public String toString() {
		return "EntityType[" + class_7923.field_41177.method_10221(this) + "]";
	}
}
