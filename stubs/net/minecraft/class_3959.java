// Stand-in for Minecraft 1.20.1's RaycastContext (intermediary class_3959); not the game's code.
package net.minecraft;

public class class_3959 {
	private final class_243 start;
	private final class_243 end;
	private final class_3960 shapeType;
	private final class_3726 shapeContext;

	public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
		this.start = start;
		this.end = end;
		this.shapeType = shapeType;
		// This stub ignores the fluid-handling argument, while the game keeps it to decide which
		// fluids the ray can hit.
		this.shapeContext = entity == null ? class_3726.method_16194() : class_3726.method_16195(entity);
	}

	public class_243 method_17750() {
		return start;
	}

	public class_243 method_17747() {
		return end;
	}

	public class_265 method_17748(class_2680 state, class_1922 world, class_2338 pos) {
		return shapeType == class_3960.field_17558 ? state.method_26194(world, pos, shapeContext)
				: state.method_26172(world, pos, shapeContext);
	}

	public enum class_3960 {
		field_17558,
		field_17559
	}

	public enum class_242 {
		field_1348,
		field_1347
	}
}
