// Stand-in for Minecraft 1.20.1's Block (intermediary class_2248); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Register with class_2378.method_10230(class_7923.field_41175, id, block); tag by adding to tags.
public class class_2248 extends class_4970 {
	private static final List<class_2680> RAW_IDS = new ArrayList<>();

	// The block tags this block is in (consulted by class_2680.method_26164).
	public final Set<class_6862<class_2248>> tags = new HashSet<>();
	private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
	private final class_2680 defaultState;
	private class_1792 item;

	// A full cube with hardness 1.
	public class_2248() {
		this(1.0F, class_259.method_1077(), class_259.method_1077());
	}

	// hardness < 0 means unbreakable; shapes are block-local (see class_259.method_1081).
	public class_2248(float hardness, class_265 outlineShape, class_265 collisionShape) {
		super(hardness, outlineShape, collisionShape);
		this.defaultState = stateFor(defaultProperties());
	}

	// The properties of this block with their default values; called once from the constructor.
	protected Map<class_2769<?>, Comparable<?>> defaultProperties() {
		return Map.of();
	}

	public boolean isAir() {
		return false;
	}

	/** asItem: the block's own item, made at the first call. */
	public class_1792 method_8389() {
		// A block without an item gets a fresh plain item here; the game gives air.
		if (item == null) item = new class_1792();
		return item;
	}

	public final class_2680 method_9564() {
		return defaultState;
	}

	final class_2680 stateFor(Map<class_2769<?>, Comparable<?>> entries) {
		synchronized (RAW_IDS) {
			return states.computeIfAbsent(Map.copyOf(entries), key -> {
				// Ids count up as states are first made, across all blocks, so they need not match
				// the game's numbering.
				class_2680 state = new class_2680(this, key, RAW_IDS.size());
				RAW_IDS.add(state);
				return state;
			});
		}
	}

	public static int method_9507(class_2680 state) {
		return state == null ? 0 : state.rawId;
	}

	// Unknown raw ids give air.
	public static class_2680 method_9531(int rawId) {
		synchronized (RAW_IDS) {
			if (rawId >= 0 && rawId < RAW_IDS.size()) return RAW_IDS.get(rawId);
		}
		return class_2246.field_10124.method_9564();
	}

	// Called by class_3225 after the block at pos was removed by a player; pos already holds air.
	protected void afterPlayerBreak(class_1937 world, class_2338 pos, class_2680 state) {
	}

	@Override
	public String toString() {
		return "Block{" + class_7923.field_41175.method_10221(this) + "}";
	}
}
