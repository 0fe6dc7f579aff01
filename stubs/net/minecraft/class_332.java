// Stand-in for Minecraft 1.20.1's DrawContext (intermediary class_332); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Records the texts drawn instead of drawing them; fills are not kept. */
public class class_332 {
	private final class_310 client;
	private final class_4587 matrices = new class_4587();
	/** What a player reads of every drawn text (its getString()), in order. */
	public final List<String> texts = new ArrayList<>();

	public class_332(class_310 client) {
		this.client = client;
	}

	public int method_51421() {
		return client.method_22683().method_4486();
	}

	public int method_51443() {
		return client.method_22683().method_4502();
	}

	public class_4587 method_51448() {
		return matrices;
	}

	public void method_51741(Runnable drawer) {
		drawer.run();
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
	}

	/** drawTextWithShadow: returns the x just past the text. */
	public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
		texts.add(text.getString());
		return x + renderer.method_27525(text) + 1;
	}
}
