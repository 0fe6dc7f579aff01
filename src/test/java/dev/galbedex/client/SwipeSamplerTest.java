/*
 * Feeds mouse deltas, button and key presses into a Scene holding a given item, then checks what
 * the client sends. That is the swipe hint on EXACT_SWIPE_TRAJECTORY_ID, the grass AIM_ID or
 * SWORD_SWING_ID packets, or TRAJECTORY_ID when there is no swipe. It also checks what the server
 * sends back, the HUD text and the world. scene.mouse takes deltas: six calls of (4, 0) make the
 * 4-pixel steps of the slow drag. Packets are read back from the connection's sent and received
 * lists. The button helper places a press before or after a flick ends without letting input
 * handling run.
 */
package dev.galbedex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galbedex.GrassCut;
import dev.galbedex.SlashMark;
import dev.galbedex.SliceEffect;

import host.Scene;

import java.util.List;

import net.minecraft.class_1642;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_634;

import org.junit.jupiter.api.Test;

/** The swipe capture as the input mixins drive it through GalbeDexClient. */
class SwipeSamplerTest {
	@Test
	void aFlickIsSentAsTheSwipeTheServerCutsAlong() {
		Scene scene = scene(new class_1829());
		scene.spawn(class_1642::new, 0.5, 64.0, 2.5);
		flick(scene, 0.0, 6.0);
		scene.pressAttack();
		class_2540 hint = last(connection(scene).sent, SliceEffect.EXACT_SWIPE_TRAJECTORY_ID);
		// Skips the leading varint; the two doubles after it are the flick's direction, (0, 1) for
		// four deltas of (0, 6).
		hint.method_10816();
		assertEquals(0.0, hint.readDouble(), 1.0e-6);
		assertEquals(1.0, hint.readDouble(), 1.0e-6);
		// Only a stored swipe hint makes the server send the view-aligned contact mark.
		SlashMark mark = SlashMark.readWithContact(last(connection(scene).received, SlashMark.CONTACT_ID));
		assertEquals(0.0, mark.normal().field_1351, 0.1);
	}

	@Test
	void theAttackKeyOnTheKeyboardHoldsAShortFlicksAttackAsTheButtonDoes() {
		Scene scene = scene(new class_1829());
		scene.spawn(class_1642::new, 0.5, 64.0, 2.5);
		scene.mouse(0.0, 0.0);
		scene.mouse(7.0, 0.0);
		scene.pressAttackKey();
		// After a delta of 7 the held key sends nothing; the delta of 8 completes the flick, and
		// only then does the swipe hint go out.
		assertTrue(connection(scene).sent.isEmpty());
		scene.mouse(8.0, 0.0);
		last(connection(scene).sent, SliceEffect.EXACT_SWIPE_TRAJECTORY_ID);
	}

	@Test
	void aFlickThatStartsShortHoldsTheAttackUntilItCompletes() {
		Scene scene = scene(new class_1829());
		class_1642 zombie = scene.spawn(class_1642::new, 0.5, 64.0, 2.5);
		scene.pressAttack();
		float health = zombie.method_6032();
		// A first attack without a flick, then the sent list is cleared, so the health and packets
		// checked below belong only to the second attack.
		connection(scene).sent.clear();
		scene.mouse(0.0, 0.0);
		scene.mouse(7.0, 0.0);
		scene.pressAttack();
		// The press after only a delta of 7 is held: nothing is sent and there is no damage until
		// the next delta completes the flick.
		assertTrue(connection(scene).sent.isEmpty());
		assertEquals(health, zombie.method_6032());
		scene.mouse(8.0, 0.0);
		class_2540 hint = last(connection(scene).sent, SliceEffect.EXACT_SWIPE_TRAJECTORY_ID);
		hint.method_10816();
		// 1.0 as the first component: the 7 and 8 of rightward movement give direction (1, 0).
		assertEquals(1.0, hint.readDouble(), 1.0e-6);
		assertTrue(zombie.method_6032() < health);
	}

	@Test
	void aPressTakenAtALaterTickKeepsTheFlickMadeSince() {
		// The flick ends in a frame between the press and the tick: the attack goes with its swipe.
		Scene scene = scene(new class_1829());
		class_1642 zombie = scene.spawn(class_1642::new, 0.5, 64.0, 2.5);
		float health = zombie.method_6032();
		scene.mouse(0.0, 0.0);
		scene.mouse(7.0, 0.0);
		// One pick pass, then a press and release through button(), so the press is still
		// unprocessed when the last delta arrives.
		scene.client.field_1773.method_3190(1.0F);
		button(scene, 1);
		button(scene, 0);
		scene.mouse(8.0, 0.0);
		// The client tick takes the press only now, after the flick has ended.
		scene.client.method_1508();
		last(connection(scene).sent, SliceEffect.EXACT_SWIPE_TRAJECTORY_ID);
		assertTrue(zombie.method_6032() < health);
		// A key still held while the attack waits for the flick breaks no grass before it.
		scene = scene(new class_1829());
		class_2338 grass = new class_2338(0, 64, 1);
		scene.setBlock(grass, class_2246.field_10479.method_9564());
		scene.look(0.0F, 50.0F);
		scene.mouse(0.0, 0.0);
		scene.mouse(0.0, -7.0);
		scene.client.field_1773.method_3190(1.0F);
		// Only a press with no release, so the button is still down when method_1508 runs.
		button(scene, 1);
		scene.client.method_1508();
		assertFalse(scene.world.method_8320(grass).method_26215());
		scene.mouse(0.0, -8.0);
		// The completing delta sends the sword swing, and the grass is gone only after it.
		last(connection(scene).sent, GrassCut.SWORD_SWING_ID);
		assertTrue(scene.world.method_8320(grass).method_26215());
	}

	@Test
	void withoutASwipeTheViewMotionGoesAndPracticeNamesTheFailure() throws InterruptedException {
		Scene scene = scene(new class_1829());
		scene.spawn(world -> new class_1642(Scene.TARGET_DUMMY, world), 0.5, 64.0, 2.5);
		scene.pressAttack();
		// With no mouse movement at all, the first packet sent is on TRAJECTORY_ID, and practice
		// labels it a plain normal hit.
		assertEquals(SliceEffect.TRAJECTORY_ID, connection(scene).sent.get(0).channel());
		assertTrue(scene.hud().texts.contains("Normal hit"));
		// A slow drag: steps of 4 pixels at least 20 ms apart. A step counts for 16 ms at most, so a
		// stall slows no step: any three in a row read as slow (12 units at 0.21 a millisecond), and
		// fewer are too small or too slow to start a flick. Only a stall of over 31 ms between the
		// last three parts them.
		scene.mouse(0.0, 0.0);
		// Six steps of 4 give 24 units, the same distance as flick's four steps of 6, so the
		// failure comes from speed alone.
		for (int step = 0; step < 6; step++) {
			Thread.sleep(20);
			scene.mouse(4.0, 0.0);
		}
		scene.pressAttack();
		assertTrue(scene.hud().texts.contains("Normal hit: swipe too slow"));
	}

	@Test
	void attackingGrassSendsTheAimTheServerBreaksItAlong() {
		// The grass attack here is checked on AIM_ID with class_1743 held; the class_1829 test
		// below checks SWORD_SWING_ID.
		Scene scene = scene(new class_1743());
		class_2338 grass = new class_2338(0, 64, 1);
		scene.setBlock(grass, class_2246.field_10479.method_9564());
		scene.look(0.0F, 50.0F);
		flick(scene, 6.0, -6.0);
		scene.pressAttack();
		// 24 bytes is the size of three doubles, as Wire.vec writes them.
		assertEquals(24, last(connection(scene).sent, GrassCut.AIM_ID).readableBytes());
		assertTrue(scene.world.method_8320(grass).method_26215());
		// A rejected aim would leave the default upright cut.
		class_634.Packet cut = connection(scene).received.get(connection(scene).received.size() - 1);
		// Either channel may carry the published cut, so the reader is chosen by the last packet's
		// channel.
		GrassCut published = cut.channel().equals(GrassCut.PLANE_ID)
				? GrassCut.readPlane(cut.buffer()) : GrassCut.readDirectional(cut.buffer());
		assertNotEquals(1.0, published.normal().field_1351, 1.0e-3);
	}

	@Test
	void aSwordSwingOverGrassCutsItOnTheServer() {
		Scene scene = scene(new class_1829());
		class_2338 grass = new class_2338(0, 64, 2);
		scene.setBlock(grass, class_2246.field_10479.method_9564());
		flick(scene, 0.0, -6.0);
		scene.pressAttack();
		assertEquals(24, last(connection(scene).sent, GrassCut.SWORD_SWING_ID).readableBytes());
		assertTrue(scene.world.method_8320(grass).method_26215());
	}

	/**
	 * Every test builds a fresh Scene holding the given item, so no packet list or world state
	 * carries over.
	 */
	private static Scene scene(class_1792 blade) {
		Scene scene = new Scene();
		scene.hold(new class_1799(blade));
		return scene;
	}

	/** The attack button pressed (1) or released (0), with no input handling after it. */
	private static void button(Scene scene, int action) {
		scene.client.field_1729.method_1601(scene.client.method_22683().method_4490(), 0, action, 0);
	}

	/** A fast straight flick of four mouse updates. */
	private static void flick(Scene scene, double right, double up) {
		// Starts with a zero delta; four equal deltas then total four times (right, up), e.g. (0,
		// 24) for flick(scene, 0.0, 6.0).
		scene.mouse(0.0, 0.0);
		for (int step = 0; step < 4; step++) scene.mouse(right, up);
	}

	private static class_634 connection(Scene scene) {
		return scene.clientPlayer.field_3944;
	}

	/**
	 * Returns the newest packet on the channel, ignoring earlier ones. It fails the test when
	 * there is none, so a bare call works as an assertion.
	 */
	private static class_2540 last(List<class_634.Packet> packets, class_2960 channel) {
		class_2540 found = null;
		for (class_634.Packet packet : packets) {
			if (packet.channel().equals(channel)) found = packet.buffer();
		}
		assertTrue(found != null, "no packet on " + channel);
		return found;
	}
}
