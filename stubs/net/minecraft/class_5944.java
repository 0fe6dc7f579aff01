// Stand-in for Minecraft 1.20.1's ShaderProgram (intermediary class_5944); not the game's code.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Keeps what its JSON declares that is asked for: the uniforms with their starting values. */
public class class_5944 {
	private final String name;
	private final Map<String, class_278> uniforms = new HashMap<>();

	public class_5944(String name, JsonObject definition) {
		this.name = name;
		for (JsonElement element : definition.getAsJsonArray("uniforms")) {
			JsonObject uniform = element.getAsJsonObject();
			String uniformName = uniform.get("name").getAsString();
			// Reads only the name, the count and the first count values; no shader is compiled,
			// unlike the game's program.
			float[] values = new float[uniform.get("count").getAsInt()];
			for (int i = 0; i < values.length; i++) values[i] = uniform.getAsJsonArray("values").get(i).getAsFloat();
			uniforms.put(uniformName, new class_278(values));
		}
	}

	/** getUniformOrDefault: a declared uniform, or else one that belongs to no program, so setting it does nothing. */
	public class_278 method_35785(String name) {
		class_278 uniform = uniforms.get(name);
		return uniform != null ? uniform : new class_278(new float[4]);
	}

	public String getName() {
		return name;
	}
}
