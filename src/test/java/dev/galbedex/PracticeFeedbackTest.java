/*
 * Checks that a practice request on a target dummy is answered once, by the next melee hit within
 * two ticks, with the outcome and the swipe direction. Requests that are stale, spent on another
 * target, aimed at something other than a dummy, or carry extra bytes get no answer.
 */
package dev.galbedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Scene;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_243;
import net.minecraft.class_634;

import org.junit.jupiter.api.Test;

/** Practice requests answered by the next melee hit on a target dummy. */
class PracticeFeedbackTest {
	private final Scene scene = new Scene();
	private final class_634 client = scene.clientPlayer.field_3944;
	private final class_1299<class_1642> dummyType = Scene.TARGET_DUMMY;

	PracticeFeedbackTest() {
		scene.hold(new class_1799(new class_1829()));
	}

	@Test
	void requestThenHitWithinTwoTicksGetsResult() {
		class_1642 dummy = spawn(dummyType);
		request(dummy.method_5628(), 7);
		// An exact swipe hint for the dummy with the unit swipe (0.6, 0.8), sent before the hit
		// that answers the request.
		SliceCombatTest.send(SliceEffect.EXACT_SWIPE_TRAJECTORY_ID, buffer -> buffer.method_10804(dummy.method_5628())
				.writeDouble(0.6).writeDouble(0.8).writeFloat(0.0F).writeFloat(0.0F).writeFloat(0.0F).writeFloat(0.0F));
		// Two ticks pass between request and hit, which the test name gives as the limit.
		scene.tick();
		scene.tick();
		scene.hit(dummy, 6.0F);
		PracticeFeedback swipe = PracticeFeedback.read(SliceCombatTest.only(client, PracticeFeedback.RESULT_ID));
		assertEquals(dummy.method_5628(), swipe.targetId());
		assertEquals(7, swipe.attemptId());
		assertEquals(PracticeFeedback.Outcome.SWIPE, swipe.outcome());
		// The reported screen direction is the swipe itself.
		assertTrue(swipe.direction().method_1022(new class_243(0.6, 0.8, 0.0)) < 1.0E-3, "direction " + swipe.direction());

		client.received.clear();
		request(dummy.method_5628(), 8);
		// A new request answered by a zero-damage hit, with no swipe hint sent since, reports
		// MISS.
		scene.hit(dummy, 0.0F);
		PracticeFeedback miss = PracticeFeedback.read(SliceCombatTest.only(client, PracticeFeedback.RESULT_ID));
		assertEquals(8, miss.attemptId());
		assertEquals(PracticeFeedback.Outcome.MISS, miss.outcome());
	}

	@Test
	void unmatchedOrMalformedRequestsGetNoResult() {
		class_1642 dummy = spawn(dummyType);
		class_1642 otherDummy = spawn(dummyType);
		class_1642 zombie = spawn(class_1299.field_6051);

		request(dummy.method_5628(), 1);
		// The first hit spends the request; the inbox is cleared so only the second hit's packets
		// are checked.
		scene.hit(dummy, 1.0F);
		client.received.clear();
		scene.hit(dummy, 1.0F);
		assertNoResult("a request answers one hit only");

		request(dummy.method_5628(), 2);
		// Three ticks make the request too old before the hit.
		for (int tick = 0; tick < 3; tick++) scene.tick();
		scene.hit(dummy, 1.0F);
		assertNoResult("a request three ticks old");

		request(dummy.method_5628(), 3);
		scene.hit(otherDummy, 1.0F);
		scene.hit(dummy, 1.0F);
		assertNoResult("a hit on another dummy spends the request");

		request(zombie.method_5628(), 4);
		scene.hit(zombie, 1.0F);
		assertNoResult("a request for something that is not a dummy");

		SliceCombatTest.send(PracticeFeedback.REQUEST_ID,
				buffer -> buffer.method_10804(dummy.method_5628()).method_10804(5).writeByte(0));
		scene.hit(dummy, 1.0F);
		assertNoResult("a request with a trailing byte");
	}

	private class_1642 spawn(class_1299<class_1642> type) {
		// Every spawn lands at the same spot, 0.5, 64, 2.5, in front of the player.
		return scene.spawn(world -> new class_1642(type, world), 0.5, 64.0, 2.5);
	}

	private void request(int targetId, int attempt) {
		SliceCombatTest.send(PracticeFeedback.REQUEST_ID, buffer -> buffer.method_10804(targetId).method_10804(attempt));
	}

	private void assertNoResult(String why) {
		List<?> results = SliceCombatTest.packets(client, PracticeFeedback.RESULT_ID);
		assertTrue(results.isEmpty(), why);
		// Clearing the inbox lets each case in a test start from nothing.
		client.received.clear();
	}
}
