// Stand-in for Minecraft 1.20.1's ParticleManager (intermediary class_702); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
	/** Every added particle, in the order added. */
	public final List<class_703> particles = new ArrayList<>();

	public void method_3058(class_703 particle) {
		// Kept forever, never ticked or capped, unlike the game's particle queue.
		particles.add(particle);
	}
}
