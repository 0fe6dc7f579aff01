// Stand-in for Minecraft 1.20.1's ShapeContext (intermediary class_3726); not the game's code.
package net.minecraft;

public interface class_3726 {
	static class_3726 method_16195(class_1297 entity) {
		return new Holder(entity);
	}

	static class_3726 method_16194() {
		return Holder.ABSENT;
	}

	// The entity the shape is asked for, or null for the absent context.
	record Holder(class_1297 entity) implements class_3726 {
		static final Holder ABSENT = new Holder(null);
	}
}
