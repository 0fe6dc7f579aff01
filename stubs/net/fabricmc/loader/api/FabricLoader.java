// Stand-in for the Fabric Loader's FabricLoader; not Fabric's code.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return FabricLoader::declares;
	}

	/** A mod counts as loaded when a fabric.mod.json on the classpath declares its id. */
	private static boolean declares(String id) {
		// Any "id" key in any classpath fabric.mod.json counts; Fabric checks its loaded mods,
		// minecraft and java included.
		Pattern declared = Pattern.compile("\"id\"\\s*:\\s*\"" + Pattern.quote(id) + "\"");
		try {
			for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (InputStream in = url.openStream()) {
					Matcher matcher = declared.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					if (matcher.find()) return true;
				}
			}
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
		return false;
	}

	boolean isModLoaded(String id);
}
