/*
 * Tests the SlashBlade hooks by calling the mixin handlers directly through Mixins. A melee hit
 * with a blade item slices like a sword hit. A hit inside a slash effect cuts along the effect's
 * roll. A blade projectile cuts across its own flight. Plain items and projectiles take plain
 * damage. It also covers BladeTrace's search for the nearest visible contact point.
 */
package dev.galbedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galbedex.compat.SlashBladeCutSource;
import dev.galbedex.compat.SlashBladeHooks;
import dev.galbedex.compat.SlashBladeItem;

import host.Mixins;
import host.Scene;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3966;
import net.minecraft.class_634;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** Hits SlashBlade's damage calls hand to SliceCombat.slashBladeDamage, and BladeTrace. */
class SlashBladeCompatTest {
	/**
	 * Mixin class applied to test projectiles so that their galbeDex$projectileDamage handler
	 * exists.
	 */
	private static final String PROJECTILE = "dev.galbedex.compat.mixin.SlashBladeProjectileMixin";
	private final Scene scene = new Scene();
	private final class_634 client = scene.clientPlayer.field_3944;
	private final class_1282 melee = new class_1282("player", scene.player, scene.player);

	static final class Blade extends class_1829 implements SlashBladeItem {
	}

	/** A SlashBlade slash effect or drive: rolls its cut, facing or flying along its depth. */
	static class Cut extends class_1676 implements SlashBladeCutSource {
		private final float roll;

		Cut(class_1937 world, float roll) {
			super(new class_1299<>(0.5F, 0.5F), world);
			this.roll = roll;
		}

		@Override
		public float galbeDex$roll() {
			return roll;
		}
	}

	static class Plain extends class_1676 {
		Plain(class_1299<?> type, class_1937 world) {
			super(type, world);
		}
	}

	@Test
	void meleeHitWithSlashBladeSlicesLikeASwordHit() {
		class_1642 twin = zombie(6.0F);
		scene.hold(new class_1799(new class_1829()));
		scene.hit(twin, 6.0F);
		// The finisher of a plain sword hit on a twin zombie is the reference the blade hit must
		// match.
		SliceEffect sword = SliceEffect.readFinisher(SliceCombatTest.only(client, SliceEffect.FINISHER_EFFECT_ID));

		client.received.clear();
		class_1642 zombie = zombie(6.0F);
		scene.hold(new class_1799(new Blade()));
		assertTrue(meleeHook(zombie));
		SliceEffect blade = SliceEffect.readFinisher(SliceCombatTest.only(client, SliceEffect.FINISHER_EFFECT_ID));
		assertEquals(zombie.method_5628(), blade.entityId());
		assertEquals(sword.planes(), blade.planes());
	}

	@Test
	void hitInsideASlashEffectCutsAlongTheEffectsRoll() {
		class_1642 zombie = zombie(20.0F);
		scene.hold(new class_1799(new Blade()));
		scene.look(30.0F, 0.0F); // the player looks elsewhere; the effect's own facing counts
		// Facing +Z with right = -X and up = +Y, a roll of 30 turns the tangent to (-cos 30, -sin 30, 0).
		Cut effect = new Cut(scene.world, 30.0F);
		effect.method_5814(0.5, 65.0, 0.5);
		assertTrue(SlashBladeHooks.withEffect(effect, () -> meleeHook(zombie)));
		// 20 health less the 6 damage leaves 14, so the effect's hit dealt its full damage.
		assertEquals(14.0F, zombie.method_6032());
		SlashMark mark = SlashMark.read(SliceCombatTest.only(client, SlashMark.ID));
		// The normal is checked against (0.5, −√0.75, 0), which is perpendicular to the tangent:
		// −cos 30 × 0.5 + (−sin 30)(−√0.75) = 0.
		assertTrue(Math.abs(mark.normal().method_1026(new class_243(0.5, -Math.sqrt(0.75), 0.0))) > 0.999, "normal " + mark.normal());
		// The effect is only active while withEffect runs.
		assertNull(SlashBladeHooks.activeEffect());
	}

	@Test
	void bladeProjectileCutsAcrossItsFlightThroughTheContactOfItsOwnHit() {
		class_1642 zombie = zombie(6.0F);
		Cut drive = Mixins.apply(Cut.class, PROJECTILE, scene.world, 0.0F);
		drive.method_18799(new class_243(1.0, 0.0, 0.0));
		class_243 contact = new class_243(0.2, 65.5, 2.5);
		assertTrue(projectileHook(zombie, drive, new class_3966(zombie, contact)));
		SliceEffect effect = SliceEffect.readFinisher(SliceCombatTest.only(client, SliceEffect.FINISHER_EFFECT_ID));
		assertFalse(effect.precise());
		SliceEffect.Plane plane = effect.planes().get(0);
		// Flying along +X with roll 0 the tangent is +Z, so the cut is level at the contact's height.
		assertEquals(1.0, Math.abs(plane.normal().field_1351), 1.0E-6);
		// The plane passes through the contact: its offset equals the normal dotted with the
		// contact relative to the zombie's position.
		assertEquals(plane.normal().method_1026(contact.method_1020(zombie.method_19538())), plane.offset(), 1.0E-6);

		// A hit on another entity gives no contact: the cut goes where the flight from the drive to the centre enters the box.
		client.received.clear();
		class_1642 other = zombie(6.0F);
		class_243 center = other.method_5829().method_1005();
		// Two blocks along −X from the other zombie's centre, at its height. The hit result still
		// names the first zombie, so its contact cannot be used.
		drive.method_5814(center.field_1352 - 2.0, center.field_1351, center.field_1350);
		assertTrue(projectileHook(other, drive, new class_3966(zombie, contact)));
		plane = SliceEffect.readFinisher(SliceCombatTest.only(client, SliceEffect.FINISHER_EFFECT_ID)).planes().get(0);
		assertEquals(plane.normal().method_1026(center.method_1020(other.method_19538())), plane.offset(), 1.0E-6);
	}

	@Test
	void onlyBladeItemsAndBladeProjectilesSlice() {
		scene.hold(new class_1799(new class_1829()));
		class_1642 zombie = zombie(100.0F);
		assertTrue(meleeHook(zombie));
		Plain arrow = Mixins.apply(Plain.class, PROJECTILE, class_1299.field_6075, scene.world);
		assertTrue(projectileHook(zombie, arrow, new class_3966(zombie, zombie.method_19538())));
		// 100 − 6 − 6 = 88: the sword through the melee hook and the arrow through the projectile
		// hook each dealt plain damage.
		assertEquals(88.0F, zombie.method_6032(), "both took plain damage");
		assertTrue(client.received.isEmpty(), "nothing sliced: " + client.received);

		class_1299<Plain> driveType = class_2378.method_10230(class_7923.field_41177,
				new class_2960("slashblade", "drive"), new class_1299<>(0.5F, 0.5F));
		assertTrue(projectileHook(zombie, Mixins.apply(Plain.class, PROJECTILE, driveType, scene.world),
				new class_3966(zombie, zombie.method_19538())));
		assertEquals(1, SliceCombatTest.packets(client, SlashMark.ID).size(), "a slashblade: entity cuts");
	}

	@Test
	void bladeTraceFindsTheNearestVisiblePointOfTheSweptTriangleInTheBox() {
		class_243 eye = class_243.field_1353;
		class_243 previous = new class_243(-2.0, 0.0, 3.0);
		class_243 current = new class_243(2.0, 0.0, 3.0);
		class_238 box = new class_238(-0.5, -0.5, 1.0, 0.5, 0.5, 2.0);
		// The sweep from (−2, 0, 3) to (2, 0, 3) seen from the origin first meets the box face z =
		// 1 at (0, 0, 1), a distance of 1.
		assertEquals(new class_243(0.0, 0.0, 1.0), BladeTrace.contact(eye, previous, current, box, 3.0, point -> true));

		class_243 hidden = BladeTrace.contact(eye, previous, current, box, 3.0, point -> point.field_1352 != 0.0);
		// With x = 0 hidden, the nearest visible points are where the triangle's edges cross into
		// the box at z = 1, (±0.5, 0, 1), at √1.25.
		assertEquals(Math.sqrt(1.25), hidden.method_1033(), 1.0E-9, "next nearest visible: an entry corner");

		// A reach of 0.9 falls short of the nearest point at distance 1.
		assertNull(BladeTrace.contact(eye, previous, current, box, 0.9, point -> true), "out of reach");
		// Moved 3 along x, the box spans x 2.5 to 3.5, while the triangle reaches at most x = 4/3
		// by z = 2, so nothing is hit.
		assertNull(BladeTrace.contact(eye, previous, current, box.method_989(3.0, 0.0, 0.0), 3.0, point -> true), "missed");
	}

	private class_1642 zombie(float health) {
		return SliceCombatTest.zombie(scene, health);
	}

	/** SlashBladeMeleeMixin's handler, around the damage call of SlashBlade's melee attack. */
	private boolean meleeHook(class_1642 zombie) {
		// Calls the handler with the zombie, the melee source, 6 damage and Scene.DAMAGE standing
		// for the wrapped damage call.
		return Mixins.call("dev.galbedex.compat.mixin.SlashBladeMeleeMixin", "galbeDex$meleeDamage", zombie, melee, 6.0F,
				Scene.DAMAGE);
	}

	/** SlashBladeProjectileMixin's handler, around the damage call of the projectile's entity hit. */
	private boolean projectileHook(class_1642 zombie, class_1297 projectile, class_3966 hit) {
		// The source's direct attacker is the projectile and its owner is the player.
		class_1282 source = new class_1282("slashblade", projectile, scene.player);
		return Mixins.call(projectile, "galbeDex$projectileDamage", zombie, source, 6.0F, Scene.DAMAGE, hit);
	}
}
