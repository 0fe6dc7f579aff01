// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher (intermediary class_898); not the game's code.
package net.minecraft;

/** Every entity gets the same renderer: its bounding box as a cuboid in an entity layer. */
public class class_898 {
	/** camera; the client points it at its game renderer's camera. */
	public class_4184 field_4686;
	private final class_897<class_1297> boxRenderer = new BoxRenderer();

	public <E extends class_1297> class_897<? super E> method_3953(E entity) {
		return boxRenderer;
	}

	/** Full brightness: the stand-in has no light engine. */
	public <E extends class_1297> int method_23839(E entity, float tickDelta) {
		return class_778.FULL_LIGHT;
	}

	/** render: draws the entity at camera-relative (x, y, z). */
	public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
			class_4587 matrices, class_4597 consumers, int light) {
		class_897<? super E> renderer = method_3953(entity);
		class_243 offset = renderer.method_23169(entity, tickDelta);
		matrices.method_22903();
		matrices.method_22904(x + offset.field_1352, y + offset.field_1351, z + offset.field_1350);
		// Only the renderer's own call; no shadow, fire or hitbox pass follows as in the game.
		render(renderer, entity, yaw, tickDelta, matrices, consumers, light);
		matrices.method_22909();
	}

	/** The renderer's render call in method_3954, alone, so a host can wrap that call site. */
	protected <E extends class_1297> void render(class_897<? super E> renderer, E entity, float yaw, float tickDelta,
			class_4587 matrices, class_4597 consumers, int light) {
		renderer.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
	}

	private static final class BoxRenderer extends class_897<class_1297> {
		@Override
		public void method_3936(class_1297 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers,
				int light) {
			// The box relative to the entity's position, axis-aligned (not turned by yaw).
			class_238 box = entity.method_5829().method_997(entity.method_19538().method_22882());
			class_4588 buffer = consumers.getBuffer(class_1921.method_23578(method_3931(entity)));
			// A hurt or dying living entity gets the red overlay row (v = 3), like vanilla's tint.
			boolean hurt = entity instanceof class_1309 living && (living.field_6235 > 0 || living.field_6213 > 0);
			int overlay = hurt ? 3 << 16 : class_4608.field_21444;
			class_778.drawBox(buffer, matrices.method_23760(), box, 255, 255, 255, 255, overlay, light);
		}

		@Override
		public class_2960 method_3931(class_1297 entity) {
			class_2960 type = class_7923.field_41177.method_10221(entity.method_5864());
			// A path built from the type's id; in the game each renderer names its own texture,
			// often in a subfolder.
			return new class_2960(type.method_12836(), "textures/entity/" + type.method_12832() + ".png");
		}
	}
}
