// Stand-in for the Fabric API's ClientTickEvents; not Fabric's code.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_638;

public final class ClientTickEvents {
	/**
	 * Only END_WORLD_TICK here; Fabric's class also has start and client-wide tick events.
	 */
	public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(listeners -> world -> {
		for (EndWorldTick listener : listeners) listener.onEndTick(world);
	});

	private ClientTickEvents() {
	}

	@FunctionalInterface
	public interface EndWorldTick {
		void onEndTick(class_638 world);
	}
}
