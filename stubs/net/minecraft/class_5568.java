// Stand-in for Minecraft 1.20.1's EntityLike (intermediary class_5568); not the game's code.
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
	int method_5628();

	UUID method_5667();

	class_238 method_5829();
}
