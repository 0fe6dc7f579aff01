// Stand-in for Minecraft 1.20.1's BlockState (intermediary class_2680); not the game's code.
package net.minecraft;

import java.util.Map;

// States are canonical per block and property values (compare with ==); each gets a global raw id
// (class_2248.method_9507) when first created.
public class class_2680 extends class_4970.class_4971 {
	final int rawId;

	class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> entries, int rawId) {
		super(block, entries);
		this.rawId = rawId;
	}

	@Override
	protected class_2680 withEntries(Map<class_2769<?>, Comparable<?>> entries) {
		return owner.stateFor(entries);
	}
}
