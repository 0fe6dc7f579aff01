// Stand-in for Minecraft 1.20.1's MutableText (intermediary class_5250); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A translatable text: keeps its key, arguments and formattings. */
public class class_5250 implements class_2561 {
	private final String key;
	private final Object[] args;
	private final List<class_124> formattings = new ArrayList<>();

	public class_5250(String key, Object... args) {
		this.key = key;
		this.args = args.clone();
	}

	public class_5250 method_27692(class_124 formatting) {
		formattings.add(formatting);
		return this;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArgs() {
		return args.clone();
	}

	public List<class_124> getFormattings() {
		return List.copyOf(formattings);
	}

	@Override
	public String getString() {
		return key;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof class_5250 text && key.equals(text.key) && Arrays.equals(args, text.args)
				&& formattings.equals(text.formattings);
	}

	@Override
	public int hashCode() {
		return key.hashCode() * 31 + Arrays.hashCode(args);
	}

	@Override
	public String toString() {
		return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
	}
}
