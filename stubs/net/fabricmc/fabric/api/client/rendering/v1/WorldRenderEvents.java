// Stand-in for the Fabric API's WorldRenderEvents; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/**
 * Only five of Fabric's world render events exist in this stub, and none fires unless something
 * calls its invoker.
 */
public final class WorldRenderEvents {
	public static final Event<Start> START = new Event<>(listeners -> context -> {
		for (Start listener : listeners) listener.onStart(context);
	});
	public static final Event<BeforeEntities> BEFORE_ENTITIES = new Event<>(listeners -> context -> {
		for (BeforeEntities listener : listeners) listener.beforeEntities(context);
	});
	public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(listeners -> context -> {
		for (AfterEntities listener : listeners) listener.afterEntities(context);
	});
	public static final Event<Last> LAST = new Event<>(listeners -> context -> {
		for (Last listener : listeners) listener.onLast(context);
	});
	public static final Event<End> END = new Event<>(listeners -> context -> {
		for (End listener : listeners) listener.onEnd(context);
	});

	private WorldRenderEvents() {
	}

	@FunctionalInterface
	public interface Start {
		void onStart(WorldRenderContext context);
	}

	@FunctionalInterface
	public interface BeforeEntities {
		void beforeEntities(WorldRenderContext context);
	}

	@FunctionalInterface
	public interface AfterEntities {
		void afterEntities(WorldRenderContext context);
	}

	@FunctionalInterface
	public interface Last {
		void onLast(WorldRenderContext context);
	}

	@FunctionalInterface
	public interface End {
		void onEnd(WorldRenderContext context);
	}
}
