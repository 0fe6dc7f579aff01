/*
 * Drives a test Scene to check how grass is cut. Breaking a grass block carries the cut on through
 * the blocks along the look. A sword_swing packet cuts every plant its plane crosses. Aim hints
 * are taken only when fresh and fitting. Packets the server sends are read back per channel to
 * check the plane of each cut.
 */
package dev.galbedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Scene;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1743;
import net.minecraft.class_1934;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_634;

import org.junit.jupiter.api.Test;

/** Grass cut by breaking it as ServerPlayerInteractionManagerMixin does, and by sword swings. */
class GrassCutTest {
	/**
	 * A row of plants along +Z at x = 0 in front of the player, with BESIDE one block to the side
	 * of FAR and UNDER nearest the player.
	 */
	private static final class_2338 NEAR = new class_2338(0, 64, 2);
	private static final class_2338 FAR = new class_2338(0, 64, 3);
	private static final class_2338 BESIDE = new class_2338(1, 64, 3);
	private static final class_2338 UNDER = new class_2338(0, 64, 1);
	private final Scene scene = new Scene();
	/**
	 * Network handler of the scene's own client player, which records what the server sends it.
	 */
	private final class_634 client = scene.clientPlayer.field_3944;

	GrassCutTest() {
		// Looking down the row at 21 degrees, the look meets NEAR's top and runs on through FAR, above UNDER.
		scene.look(0.0F, 21.0F);
	}

	@Test
	void breakingGrassPublishesEachClientsNewestFormatAndCutsAlongThePath() {
		// Three further clients each get grass cuts in the newest format left to them; the last
		// one, with all three grass channels listed, must get nothing.
		class_634 directional = SliceCombatTest.tracker(scene, GrassCut.PLANE_ID);
		class_634 plain = SliceCombatTest.tracker(scene, GrassCut.PLANE_ID, GrassCut.DIRECTIONAL_ID);
		class_634 none = SliceCombatTest.tracker(scene, GrassCut.PLANE_ID, GrassCut.DIRECTIONAL_ID, GrassCut.ID);
		plant(UNDER, NEAR, FAR, BESIDE);
		scene.hold(new class_1799(new class_1743()));
		// A unit swipe straight up (right 0, up 1) with the same yaw and pitch as the look, so the
		// aim hint is fresh and fits.
		aim(NEAR, 0.0F, 1.0F, 0.0F, 21.0F);
		assertTrue(scene.breakBlock(NEAR));

		assertTrue(gone(NEAR) && gone(FAR));
		assertFalse(gone(BESIDE) || gone(UNDER), "the plane crosses UNDER, the axe's path does not");
		List<GrassCut> cuts = SliceCombatTest.packets(client, GrassCut.PLANE_ID).stream().map(GrassCut::readPlane).toList();
		assertEquals(List.of(NEAR, FAR), cuts.stream().map(GrassCut::pos).toList());
		// A vertical swipe along the look cuts the plane x = 0.5 that holds the view ray.
		for (GrassCut cut : cuts) assertVerticalPlaneAtHalf(cut);
		List<GrassCut> v2 = SliceCombatTest.packets(directional, GrassCut.DIRECTIONAL_ID).stream().map(GrassCut::readDirectional).toList();
		assertEquals(List.of(NEAR, FAR), v2.stream().map(GrassCut::pos).toList());
		// The directional format's normal for FAR points along x, the same vertical plane as in
		// the plane format.
		assertEquals(1.0, Math.abs(v2.get(1).normal().field_1352), 1.0E-3);
		assertEquals(List.of(NEAR, FAR), SliceCombatTest.packets(plain, GrassCut.ID).stream().map(GrassCut::read).map(GrassCut::pos).toList());
		assertTrue(none.received.isEmpty());
	}

	@Test
	void breakingGrassWithASwordRetracesTheLook() {
		plant(UNDER, NEAR, FAR);
		scene.hold(new class_1799(new class_1829()));
		assertTrue(scene.breakBlock(NEAR));
		assertTrue(gone(NEAR) && gone(FAR) && !gone(UNDER));
		// Swords publish no plane point, so even a client with grass_cut_v3 gets v2.
		assertEquals(List.of(NEAR, FAR), SliceCombatTest.packets(client, GrassCut.DIRECTIONAL_ID).stream()
				.map(GrassCut::readDirectional).map(GrassCut::pos).toList());
	}

	@Test
	void aCreativeSwordBreaksGrassAloneThoughSwordsMineNothingInCreative() {
		plant(NEAR);
		scene.setBlock(BESIDE, class_2246.field_10340.method_9564());
		scene.player.field_13974.setGameMode(class_1934.field_9220);
		scene.hold(new class_1799(new class_1829()));
		assertTrue(scene.breakBlock(NEAR));
		assertFalse(scene.breakBlock(BESIDE));
	}

	@Test
	void swordSwingCutsAlongTheSwingPlane() {
		plant(UNDER, NEAR, FAR, BESIDE);
		scene.hold(new class_1799(new class_1829()));
		scene.look(0.0F, 30.0F);
		swing(0.0, 1.0, 0.0F, 30.0F);

		// At 30 degrees the swing plane also takes in UNDER, so three cuts go out, all on the
		// plane x = 0.5.
		assertTrue(gone(UNDER) && gone(NEAR) && gone(FAR) && !gone(BESIDE));
		List<class_2540> cuts = SliceCombatTest.packets(client, GrassCut.PLANE_ID);
		assertEquals(3, cuts.size());
		for (class_2540 cut : cuts) assertVerticalPlaneAtHalf(GrassCut.readPlane(cut));
	}

	@Test
	void malformedOrUnfitSwingsCutNothingAndOneSwingCountsPerTick() {
		plant(NEAR);
		scene.hold(new class_1799(new class_1829()));
		scene.look(0.0F, 30.0F);
		// Rejected in order: a packet without its pitch, then one with a trailing byte.
		send(buffer -> buffer.writeDouble(0.0).writeDouble(1.0).writeFloat(0.0F));
		send(buffer -> buffer.writeDouble(0.0).writeDouble(1.0).writeFloat(0.0F).writeFloat(30.0F).writeByte(0));
		// Then a swipe that is not unit length (0.5, 0.5), a pitch of 91, a yaw of 181, and
		// finally a swing while holding an axe.
		swing(0.5, 0.5, 0.0F, 30.0F);
		swing(0.0, 1.0, 0.0F, 91.0F);
		swing(0.0, 1.0, 181.0F, 30.0F);
		scene.hold(new class_1799(new class_1743()));
		swing(0.0, 1.0, 0.0F, 30.0F);
		assertFalse(gone(NEAR));

		scene.hold(new class_1799(new class_1829()));
		swing(0.0, 1.0, 0.0F, 30.0F);
		assertTrue(gone(NEAR));
		plant(NEAR);
		// A second swing in the same tick is ignored even though the plant was replanted.
		swing(0.0, 1.0, 0.0F, 30.0F);
		assertFalse(gone(NEAR), "second swing in the same tick");
		// After one tick a swing counts again.
		scene.tick();
		swing(0.0, 1.0, 0.0F, 30.0F);
		assertTrue(gone(NEAR));
	}

	@Test
	void staleMisplacedOrInvalidAimHintsLeaveTheCutLevel() {
		scene.hold(new class_1799(new class_1743()));
		assertEquals(0.0, cutAfter(NEAR, 0.0F, 1.0F, 0.0F, 0).normal().field_1351, 1.0E-3,
				"control: a fresh hint stands the plane up, so a level one means ignored");
		GrassCut stale = cutAfter(NEAR, 0.0F, 1.0F, 0.0F, 3);
		// A hint three ticks old is ignored, so the cut falls back to level with a vertical
		// normal.
		assertEquals(1.0, stale.normal().field_1351, 1.0E-6, "three ticks old");
		// The look meets the blade's top (13/16 up); the level cut runs just inside it.
		assertTrue(stale.planeOffset() > 0.7 && stale.planeOffset() < 13.0 / 16.0, "offset " + stale.planeOffset());
		assertEquals(1.0, cutAfter(FAR, 0.0F, 1.0F, 0.0F, 0).normal().field_1351, 1.0E-6, "another block");
		assertEquals(1.0, cutAfter(NEAR, 0.0F, 1.0F, 90.0F, 0).normal().field_1351, 1.0E-6, "a look 90 degrees away");
		assertEquals(1.0, cutAfter(NEAR, 0.5F, 0.5F, 0.0F, 0).normal().field_1351, 1.0E-6, "not a unit swipe");
		assertEquals(1.0, cutAfter(NEAR, 0.0F, 1.0F, Float.NaN, 0).normal().field_1351, 1.0E-6, "a NaN yaw");
	}

	/** Sends a grass_aim_v1 hint for the block, lets ticks pass, then breaks NEAR and reads its cut. */
	private GrassCut cutAfter(class_2338 hinted, float right, float up, float yaw, int ticks) {
		// Starts from a fresh plant and an empty inbox so that only's single PLANE_ID packet is
		// this break's.
		plant(NEAR);
		client.received.clear();
		aim(hinted, right, up, yaw, 21.0F);
		for (int tick = 0; tick < ticks; tick++) scene.tick();
		assertTrue(scene.breakBlock(NEAR));
		return GrassCut.readPlane(SliceCombatTest.only(client, GrassCut.PLANE_ID));
	}

	private static void assertVerticalPlaneAtHalf(GrassCut cut) {
		assertEquals(1.0, Math.abs(cut.normal().field_1352), 1.0E-3, "normal " + cut.normal());
		// The plane's point on the x axis is pos.x + offset × normal.x: at NEAR (x = 0), normal
		// (1, 0, 0) and offset 0.5 give 0.5, and normal (−1, 0, 0) needs offset −0.5.
		assertEquals(0.5, cut.pos().method_10263() + cut.planeOffset() * cut.normal().field_1352, 1.0E-3, "plane at x");
	}

	private boolean gone(class_2338 pos) {
		return scene.world.method_8320(pos).method_26215();
	}

	private void plant(class_2338... positions) {
		for (class_2338 pos : positions) scene.setBlock(pos, class_2246.field_10479.method_9564());
	}

	private static void aim(class_2338 pos, float right, float up, float yaw, float pitch) {
		SliceCombatTest.send(GrassCut.AIM_ID, buffer -> buffer.method_10807(pos).writeFloat(right).writeFloat(up)
				.writeFloat(yaw).writeFloat(pitch));
	}

	private static void swing(double right, double up, float yaw, float pitch) {
		send(buffer -> buffer.writeDouble(right).writeDouble(up).writeFloat(yaw).writeFloat(pitch));
	}

	private static void send(Consumer<class_2540> writer) {
		SliceCombatTest.send(GrassCut.SWORD_SWING_ID, writer);
	}
}
