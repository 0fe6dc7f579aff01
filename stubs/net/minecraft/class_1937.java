// Stand-in for Minecraft 1.20.1's World (intermediary class_1937); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

// Block states by position (air elsewhere) and entities by id. Players spawned with method_8649
// also join the world's player list.
public abstract class class_1937 implements class_1936 {
	public static final class_5321<class_1937> field_25179 = key("overworld");
	public static final class_5321<class_1937> field_25180 = key("the_nether");

	public final boolean field_9236;
	private final class_5321<class_1937> registryKey;
	private final class_5819 random = class_5819.method_43047();
	private final Map<class_2338, class_2680> blocks = new HashMap<>();
	private final Map<Integer, class_1297> entities = new LinkedHashMap<>();

	protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
		this.registryKey = registryKey;
		this.field_9236 = isClient;
	}

	private static class_5321<class_1937> key(String path) {
		return class_5321.method_29179(class_7924.field_41223, new class_2960("minecraft", path));
	}

	public class_5321<class_1937> method_27983() {
		return registryKey;
	}

	@Override
	public class_5819 method_8409() {
		return random;
	}

	@Override
	public class_2680 method_8320(class_2338 pos) {
		// Any position without a stored state, even outside the build height, gives air; the game
		// gives void air there.
		class_2680 state = blocks.get(pos);
		return state == null ? class_2246.field_10124.method_9564() : state;
	}

	// setBlockState; true when the state changed.
	public boolean method_8501(class_2338 pos, class_2680 state) {
		class_2338 key = pos.method_10062();
		// No neighbour updates or block callbacks run here; the game's two-argument form also
		// notifies and updates neighbours.
		class_2680 old = state.method_26215() ? blocks.remove(key) : blocks.put(key, state);
		return old == null ? !state.method_26215() : old != state;
	}

	// removeBlock; true when a non-air block was there.
	public boolean method_8650(class_2338 pos, boolean move) {
		// Move is ignored; the game leaves the position's fluid in the block's place.
		return blocks.remove(pos.method_10062()) != null;
	}

	// canPlayerModifyAt: the stand-in has no spawn protection or world border.
	public boolean method_8505(class_1657 player, class_2338 pos) {
		return true;
	}

	// spawnEntity: the entity joins this world (and its player list when it is a player).
	public boolean method_8649(class_1297 entity) {
		if (entity.method_31481()) return false;
		entity.setWorld(this);
		entities.put(entity.method_5628(), entity);
		if (entity instanceof class_1657 player) addPlayer(player);
		return true;
	}

	protected abstract void addPlayer(class_1657 player);

	// Called when an entity is discarded (class_1297.method_31472).
	public void removeEntity(class_1297 entity) {
		if (entities.get(entity.method_5628()) == entity) entities.remove(entity.method_5628());
		method_18456().remove(entity);
	}

	public @Nullable class_1297 method_8469(int id) {
		return entities.get(id);
	}

	// getEntities: every entity in this world, in spawn order.
	public Collection<class_1297> method_18112() {
		return new ArrayList<>(entities.values());
	}

	public abstract List<? extends class_1657> method_18456();

	// playSound: silent here; the client world (class_638) hands it to the sound manager.
	public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch,
			boolean useDistance) {
	}
}
