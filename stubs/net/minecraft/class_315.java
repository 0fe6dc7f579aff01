// Stand-in for Minecraft 1.20.1's GameOptions (intermediary class_315); not the game's code.
package net.minecraft;

public class class_315 {
	/** attackKey (left mouse button); non-final so a host can put in a subclass. */
	public class_304 field_1886 = new class_304("key.attack", 0, "key.categories.gameplay");
	/** hudHidden */
	public boolean field_1842;
	/**
	 * Every option keeps its default here, while the game reads options.txt when it creates its
	 * options.
	 */
	private final class_7172<Double> mouseSensitivity = new class_7172<>(0.5);
	private final class_7172<Double> distortionEffectScale = new class_7172<>(1.0);
	private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
	private class_5498 perspective = class_5498.FIRST_PERSON;

	public class_7172<Double> method_42495() {
		return mouseSensitivity;
	}

	public class_7172<Double> method_42453() {
		return distortionEffectScale;
	}

	public class_7172<class_4066> method_42475() {
		return particles;
	}

	public class_5498 method_31044() {
		return perspective;
	}
}
