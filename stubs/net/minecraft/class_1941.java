// Stand-in for Minecraft 1.20.1's CollisionView (intermediary class_1941); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface class_1941 extends class_1922 {
	// getBlockCollisions: the collision boxes (world space) of the blocks that intersect box, one
	// shape per box.
	default Iterable<class_265> method_20812(@Nullable class_1297 entity, class_238 box) {
		class_3726 context = entity == null ? class_3726.method_16194() : class_3726.method_16195(entity);
		List<class_265> shapes = new ArrayList<>();
		// Only blocks overlapping box are scanned; the game scans one block further, catching
		// shapes like a fence's that reach past their block.
		for (class_2338 pos : class_2338.method_10097(
				class_2338.method_49637(box.field_1323 - 1.0E-7, box.field_1322 - 1.0E-7, box.field_1321 - 1.0E-7),
				class_2338.method_49637(box.field_1320 + 1.0E-7, box.field_1325 + 1.0E-7, box.field_1324 + 1.0E-7))) {
			class_2338 at = pos.method_10062();
			for (class_238 local : method_8320(at).method_26194(this, at, context).method_1090()) {
				class_238 world = local.method_996(at);
				if (world.field_1323 < box.field_1320 && world.field_1320 > box.field_1323
						&& world.field_1322 < box.field_1325 && world.field_1325 > box.field_1322
						&& world.field_1321 < box.field_1324 && world.field_1324 > box.field_1321) {
					shapes.add(class_259.method_1078(world));
				}
			}
		}
		return shapes;
	}
}
