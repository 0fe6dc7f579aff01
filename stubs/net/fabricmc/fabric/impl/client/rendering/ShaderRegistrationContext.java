// Stand-in for the context the Fabric API hands to CoreShaderRegistrationCallback during the game's resource load; not Fabric's code.
package net.fabricmc.fabric.impl.client.rendering;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_5944;

/**
 * Builds each program from assets/NAMESPACE/shaders/core/PATH.json and the stages it names, found
 * through the resource lookup (a path to its stream, null when missing), and hands it to the load
 * callback. A missing file throws IOException.
 */
public record ShaderRegistrationContext(Function<String, InputStream> resources)
		implements CoreShaderRegistrationCallback.RegistrationContext {
	@Override
	public void register(class_2960 id, class_293 vertexFormat, Consumer<class_5944> loadCallback) throws IOException {
		JsonObject definition;
		try (Reader reader = new InputStreamReader(open(id, ".json"), StandardCharsets.UTF_8)) {
			definition = new JsonParser().parse(reader).getAsJsonObject();
		}
		// Stages are only opened and closed to prove they exist; the game compiles them.
		open(new class_2960(definition.get("vertex").getAsString()), ".vsh").close();
		open(new class_2960(definition.get("fragment").getAsString()), ".fsh").close();
		// vertexFormat is ignored here, where the game builds the program with it.
		loadCallback.accept(new class_5944(id.toString(), definition));
	}

	private InputStream open(class_2960 id, String extension) throws IOException {
		String path = "assets/" + id.method_12836() + "/shaders/core/" + id.method_12832() + extension;
		InputStream stream = resources.apply(path);
		if (stream == null) throw new IOException("Missing shader file " + path);
		return stream;
	}
}
