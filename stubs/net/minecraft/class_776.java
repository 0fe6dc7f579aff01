// Stand-in for Minecraft 1.20.1's BlockRenderManager (intermediary class_776); not the game's code.
package net.minecraft;

public class class_776 {
	private final class_778 modelRenderer = new class_778();

	/** The stand-in model is only a token naming its state; class_778 draws the state's outline shape. */
	public class_1087 method_3349(class_2680 state) {
		return new StateModel(state);
	}

	public class_778 method_3350() {
		return modelRenderer;
	}

	private record StateModel(class_2680 state) implements class_1087 {
	}
}
