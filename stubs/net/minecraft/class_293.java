// Stand-in for Minecraft 1.20.1's VertexFormat (intermediary class_293); not the game's code.
package net.minecraft;

// Compared by identity; the name is for logs.
public class class_293 {
	private final String name;

	public class_293(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "VertexFormat[" + name + "]";
	}

	public enum class_5596 {
		field_27379,
		field_27382
	}
}
