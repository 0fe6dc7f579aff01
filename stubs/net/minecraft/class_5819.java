// Stand-in for Minecraft 1.20.1's Random (intermediary class_5819); not the game's code.
package net.minecraft;

import java.util.Random;

public interface class_5819 {
	static class_5819 method_43047() {
		// Backed by java.util.Random, not by Minecraft's own generator classes.
		return new Backed(new Random());
	}

	double method_43058();

	float method_43057();

	int method_43048(int bound);

	record Backed(Random random) implements class_5819 {
		@Override
		public double method_43058() {
			return random.nextDouble();
		}

		@Override
		public float method_43057() {
			return random.nextFloat();
		}

		@Override
		public int method_43048(int bound) {
			return random.nextInt(bound);
		}
	}
}
