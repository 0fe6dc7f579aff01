// Stand-in for Minecraft 1.20.1's RenderLayer (intermediary class_1921); not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Factories return one stable instance per (kind, texture, flag); entity layers draw QUADS in field_1580. */
public class class_1921 extends class_4668 {
	private static final Map<String, class_1921> LAYERS = new HashMap<>();
	private final class_293 format;
	private final class_293.class_5596 mode;
	private final boolean outline;

	public class_1921(class_293 format, class_293.class_5596 mode, boolean outline) {
		this.format = format;
		this.mode = mode;
		this.outline = outline;
	}

	private static synchronized class_1921 entity(String kind, class_2960 texture, boolean flag) {
		// Texture and flag only key this cache; each layer keeps just format, mode and a false
		// outline flag, none of the game's render state.
		return LAYERS.computeIfAbsent(kind + "[" + texture + "," + flag + "]",
				name -> new class_1921(class_290.field_1580, class_293.class_5596.field_27382, false));
	}

	/** getEntityCutoutNoCull(texture) = getEntityCutoutNoCull(texture, true) */
	public static class_1921 method_23578(class_2960 texture) {
		return method_24293(texture, true);
	}

	public static class_1921 method_24293(class_2960 texture, boolean affectsOutline) {
		return entity("entity_cutout_no_cull", texture, affectsOutline);
	}

	public static class_1921 method_24294(class_2960 texture, boolean affectsOutline) {
		return entity("entity_translucent", texture, affectsOutline);
	}

	public static class_1921 method_42599(class_2960 texture, boolean affectsOutline) {
		return entity("entity_translucent_emissive", texture, affectsOutline);
	}

	public class_293.class_5596 method_23033() {
		return mode;
	}

	public class_293 method_23031() {
		return format;
	}

	public boolean method_24295() {
		return outline;
	}
}
