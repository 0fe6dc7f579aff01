// Stand-in for the Fabric API's CoreShaderRegistrationCallback; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_5944;

@FunctionalInterface
public interface CoreShaderRegistrationCallback {
	Event<CoreShaderRegistrationCallback> EVENT = new Event<>(listeners -> context -> {
		for (CoreShaderRegistrationCallback listener : listeners) listener.registerShaders(context);
	});

	void registerShaders(RegistrationContext context) throws IOException;

	@FunctionalInterface
	interface RegistrationContext {
		void register(class_2960 id, class_293 vertexFormat, Consumer<class_5944> loadCallback) throws IOException;
	}
}
