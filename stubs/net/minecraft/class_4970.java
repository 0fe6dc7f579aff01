// Stand-in for Minecraft 1.20.1's AbstractBlock (intermediary class_4970); not the game's code.
package net.minecraft;

import java.util.Map;

// Hardness and outline/collision shapes (block-local, 0..1) shared by every state of the block.
public abstract class class_4970 {
	protected final float hardness;
	protected final class_265 outlineShape;
	protected final class_265 collisionShape;

	protected class_4970(float hardness, class_265 outlineShape, class_265 collisionShape) {
		this.hardness = hardness;
		this.outlineShape = outlineShape;
		this.collisionShape = collisionShape;
	}

	// Per-state hooks; override for shapes that depend on the state or position.
	protected class_265 outlineShape(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return outlineShape;
	}

	protected class_265 collisionShape(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return collisionShape;
	}

	public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
		protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
			super(block, entries);
		}

		public class_2248 method_26204() {
			return owner;
		}

		public boolean method_27852(class_2248 block) {
			return owner == block;
		}

		public boolean method_26215() {
			return owner.isAir();
		}

		public boolean method_26164(class_6862<class_2248> tag) {
			return owner.tags.contains(tag);
		}

		public float method_26214(class_1922 world, class_2338 pos) {
			return owner.hardness;
		}

		// calcBlockBreakingDelta: the share of the block one tick breaks, at a bare hand's speed
		// on a block it can harvest; 0 for an unbreakable block.
		public float method_26165(class_1657 player, class_1922 world, class_2338 pos) {
			float hardness = method_26214(world, pos);
			return hardness < 0.0F ? 0.0F : 1.0F / hardness / 30.0F;
		}

		public class_265 method_26172(class_1922 world, class_2338 pos, class_3726 context) {
			return owner.outlineShape((class_2680) this, world, pos, context);
		}

		public class_265 method_26194(class_1922 world, class_2338 pos, class_3726 context) {
			return owner.collisionShape((class_2680) this, world, pos, context);
		}

		// getRenderingSeed: a fixed hash of the position (SplitMix64 finaliser of the packed position).
		public long method_26190(class_2338 pos) {
			// This stub's seed does not match the game's, which hashes the coordinates with its
			// own formula.
			long h = pos.method_10063() + 0x9E3779B97F4A7C15L;
			h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
			h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
			return h ^ (h >>> 31);
		}
	}
}
