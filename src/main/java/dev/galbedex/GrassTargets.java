/*
 * Decides whether a held item may cut a plant block, and finds the partner position of a two-block
 * plant. canCut joins an item test, isBlade, with a block test, isGrass. The world-aware overload
 * then adds checks on the state at its position. Tag keys are built once as static fields and are
 * tested against the stack or state on each call.
 */
package dev.galbedex;

import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3726;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

public final class GrassTargets {
	private static final class_6862<class_2248> CUTTABLE_GRASS = blockTag("arc_slice", "cuttable_grass");
	private static final class_6862<class_2248> GRASSES = blockTag("c", "grasses");
	private static final class_6862<class_2248> FERNS = blockTag("c", "ferns");
	private static final class_6862<class_1792> AXES = class_6862.method_40092(class_7924.field_41197, new class_2960("arc_slice", "axes"));

	private GrassTargets() {
	}

	public static boolean canCut(class_2680 state, class_1799 stack) {
		return isBlade(stack) && isGrass(state);
	}

	public static boolean canCut(class_1922 world, class_2338 pos, class_2680 state,
			class_1799 stack, class_3726 context) {
		// The item and tag checks run first. The world queries on method_26214 and on the
		// method_26194 shape for the context run only when the stack and state already qualify. A
		// negative method_26214 value rejects the block.
		return canCut(state, stack) && state.method_26214(world, pos) >= 0.0F
				&& state.method_26194(world, pos, context).method_1110();
	}

	public static boolean isBlade(class_1799 stack) {
		// An empty stack never counts. SwordStrike.isSword rejects axe-tagged items, so the AXES
		// tag is tested again here and those items still qualify.
		return !stack.method_7960() && (SwordStrike.isSword(stack)
				|| stack.method_31573(AXES)
				|| stack.method_7909() instanceof class_1743);
	}

	private static boolean isGrass(class_2680 state) {
		// A block in the cuttable_grass tag passes at once and skips the plant-type and name
		// checks below.
		if (state.method_26164(CUTTABLE_GRASS)) {
			return true;
		}

		// Only plain plants count; crops are excluded.
		class_2248 block = state.method_26204();
		if (!(block instanceof class_2261) || block instanceof class_2302) {
			return false;
		}

		// Only the registry path is compared, so any namespace matches. For example, tall_grass
		// passes through the _grass suffix, while seagrass has no underscore and needs one of the
		// tags.
		String name = class_7923.field_41175.method_10221(block).method_12832();
		return name.equals("grass")
				|| name.endsWith("_grass")
				|| name.equals("fern")
				|| name.endsWith("_fern")
				|| state.method_26164(GRASSES)
				|| state.method_26164(FERNS);
	}

	@Nullable
	public static class_2338 otherHalf(class_1922 world, class_2338 pos, class_2680 state) {
		if (!state.method_28498(class_2741.field_12533)) {
			return null;
		}

		class_2756 half = state.method_11654(class_2741.field_12533);
		// A field_12609 half looks at pos.method_10074() and any other half looks at
		// pos.method_10084(). That position is returned only if it holds the same block with a
		// different half. The && reads the half there only after the block matches.
		class_2338 otherPos = half == class_2756.field_12609 ? pos.method_10074() : pos.method_10084();
		class_2680 other = world.method_8320(otherPos);
		return other.method_27852(state.method_26204()) && other.method_11654(class_2741.field_12533) != half ? otherPos : null;
	}

	private static class_6862<class_2248> blockTag(String namespace, String name) {
		return class_6862.method_40092(class_7924.field_41254, new class_2960(namespace, name));
	}
}
