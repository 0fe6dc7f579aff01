// Stand-in for Minecraft 1.20.1's SoundManager (intermediary class_1144); not the game's code.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays nothing aloud: a sound whose event the sounds.json of its namespace names is recorded, any
 * other is logged and skipped. Each namespace's sounds.json files on the classpath are read once.
 */
public class class_1144 {
	private static final Logger LOGGER = LoggerFactory.getLogger(class_1144.class);
	/**
	 * Filled per namespace on first use and never cleared; the game rebuilds its sound list on
	 * each resource reload.
	 */
	private final Map<String, Set<String>> events = new HashMap<>();
	/** Every sound played, in order. */
	public final List<Played> played = new ArrayList<>();

	/** play, given what a positioned sound instance carries; the stand-in has no sound instances. */
	public void play(class_3414 sound, class_3419 category, float volume, float pitch, class_243 position) {
		class_2960 id = sound.method_14833();
		if (!events.computeIfAbsent(id.method_12836(), class_1144::events).contains(id.method_12832())) {
			LOGGER.warn("Unable to play unknown soundEvent: {}", id);
			return;
		}
		played.add(new Played(id, position, category, volume, pitch));
	}

	/** The event names in every assets/<namespace>/sounds.json on the classpath. */
	private static Set<String> events(String namespace) {
		Set<String> names = new HashSet<>();
		try {
			String path = "assets/" + namespace + "/sounds.json";
			for (URL file : Collections.list(class_1144.class.getClassLoader().getResources(path))) {
				try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
					for (var event : new JsonParser().parse(reader).getAsJsonObject().entrySet()) names.add(event.getKey());
				}
			}
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
		return names;
	}

	/** One sound played: its event id, where, and how. */
	public record Played(class_2960 id, class_243 position, class_3419 category, float volume, float pitch) {
	}
}
