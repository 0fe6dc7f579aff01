/*
 * Picks a wound style from a held stack by testing item type or item tag in a fixed order, where
 * the first match wins. Shears and tridents are matched by type only, and any other stack falls
 * back to BRUISE. The constant order is also the index WoundHit sends.
 */
package dev.galbedex;

import net.minecraft.class_1792;
import net.minecraft.class_1794;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1820;
import net.minecraft.class_1821;
import net.minecraft.class_1835;
import net.minecraft.class_3489;

public enum WoundStyle {
	PICKAXE,
	SHOVEL,
	HOE,
	SHEARS,
	TRIDENT,
	BRUISE;

	static WoundStyle of(class_1799 stack) {
		class_1792 item = stack.method_7909();
		if (item instanceof class_1810 || stack.method_31573(class_3489.field_42614)) {
			return PICKAXE;
		}
		if (item instanceof class_1821 || stack.method_31573(class_3489.field_42615)) {
			return SHOVEL;
		}
		if (item instanceof class_1794 || stack.method_31573(class_3489.field_42613)) {
			return HOE;
		}
		if (item instanceof class_1820) {
			return SHEARS;
		}
		if (item instanceof class_1835) {
			return TRIDENT;
		}
		return BRUISE;
	}
}
