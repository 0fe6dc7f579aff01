// Stand-in for Minecraft 1.20.1's ShaderProgram (intermediary class_5944); not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5944 {
	private final String name;
	private final class_293 format;
	private final Map<String, class_278> uniforms = new HashMap<>();

	public class_5944(String name) {
		this(name, null);
	}

	public class_5944(String name, class_293 format) {
		this.name = name;
		this.format = format;
	}

	/** getUniformOrDefault: never null; a uniform is created on first request. */
	public class_278 method_35785(String name) {
		return uniforms.computeIfAbsent(name, class_278::new);
	}

	public String getName() {
		return name;
	}

	public class_293 getFormat() {
		return format;
	}
}
