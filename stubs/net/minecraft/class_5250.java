// Stand-in for Minecraft 1.20.1's MutableText (intermediary class_5250); not the game's code.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** A translatable text: keeps its key and arguments; formattings are not kept. */
public class class_5250 implements class_2561 {
	private final String key;
	private final Object[] args;

	public class_5250(String key, Object... args) {
		this.key = key;
		this.args = args.clone();
	}

	public class_5250 method_27692(class_124 formatting) {
		return this;
	}

	/**
	 * The key's text in the en_us.json files with the arguments (texts as their strings) filled in;
	 * a missing key stays the key.
	 */
	@Override
	public String getString() {
		String text = English.TEXTS.get(key);
		if (text == null) return key;
		Object[] filled = new Object[args.length];
		for (int i = 0; i < args.length; i++) filled[i] = args[i] instanceof class_2561 arg ? arg.getString() : args[i];
		try {
			// String.format accepts every Java placeholder, while the game's translatable text
			// fills only %s, numbered %n$s and %%.
			return String.format(Locale.ROOT, text, filled);
		} catch (IllegalFormatException badPlaceholder) {
			return text;
		}
	}

	/** Every assets/<namespace>/lang/en_us.json on the classpath, in directories and jars, read once. */
	private static final class English {
		static final Map<String, String> TEXTS = new HashMap<>();

		static {
			try {
				for (URL root : Collections.list(class_5250.class.getClassLoader().getResources("assets"))) {
					if (root.openConnection() instanceof JarURLConnection connection) {
						JarFile jar = connection.getJarFile();
						for (JarEntry entry : Collections.list(jar.entries())) {
							if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) read(jar.getInputStream(entry));
						}
					} else {
						try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
							for (Path namespace : namespaces) {
								Path file = namespace.resolve("lang/en_us.json");
								if (Files.isRegularFile(file)) read(Files.newInputStream(file));
							}
						}
					}
				}
			} catch (IOException | URISyntaxException error) {
				throw new IllegalStateException("Cannot read the language files", error);
			}
		}

		private static void read(InputStream file) throws IOException {
			try (Reader reader = new InputStreamReader(file, StandardCharsets.UTF_8)) {
				for (var entry : new JsonParser().parse(reader).getAsJsonObject().entrySet()) {
					TEXTS.put(entry.getKey(), entry.getValue().getAsString());
				}
			}
		}
	}
}
