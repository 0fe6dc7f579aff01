/*
 * Drives melee hits through a Scene whose client player holds a sword, and checks the packets the
 * server sends back to each watching connection. Before a hit, a swipe hint built by exact() or
 * v1() is usually sent from the client. The server then answers with a finisher effect on a kill,
 * a slash mark on a survivor, or a wound when the item is not a blade. Players from tracker() drop
 * chosen receivers, so the tests see which fallback channel each of them gets. Helpers clear
 * client.received before each hit, so only() and marks() read that hit's packets alone.
 */
package dev.galbedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Scene;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1829;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_634;

import org.junit.jupiter.api.Test;

/** Melee slicing as PlayerEntityMixin joins it: swipe hints, effects, marks and wounds. */
class SliceCombatTest {
	// The player stands at (0.5, 64, 0.5) looking along +Z; its eye ray meets a zombie at z = 2.5 here.
	private static final class_243 CONTACT = new class_243(0.5, 65.62, 2.2);
	/**
	 * Channel of the double-precision hint that exact() writes; swipe() always sends on it.
	 */
	private static final class_2960 EXACT = SliceEffect.EXACT_SWIPE_TRAJECTORY_ID;
	/**
	 * JUnit builds a new instance for each test method, so every test starts from a fresh Scene.
	 */
	private final Scene scene = new Scene();
	/**
	 * Connection of the scene's own client; its received list holds every packet sent to it.
	 */
	private final class_634 client = scene.clientPlayer.field_3944;

	SliceCombatTest() {
		scene.hold(new class_1799(new class_1829()));
	}

	@Test
	void killingHitAfterSwipeSendsEffectWhoseFirstPlaneHoldsTheSwipe() {
		class_634 tracker = tracker(scene);
		// This watcher lacks the finisher receiver, so it gets the precise effect instead.
		class_634 older = tracker(scene, SliceEffect.FINISHER_EFFECT_ID);
		// Health 6 against a 6-damage hit makes this the killing blow.
		class_1642 zombie = zombie(scene, 6.0F);
		swipe(zombie, 0.6, 0.8);
		scene.hit(zombie, 6.0F);

		for (class_634 watcher : List.of(client, tracker)) {
			SliceEffect effect = SliceEffect.readFinisher(only(watcher, SliceEffect.FINISHER_EFFECT_ID));
			assertEquals(zombie.method_5628(), effect.entityId());
			assertEquals(1, effect.planes().size());
			assertTrue(effect.precise(), "the plane is fixed through the contact");
			// For the swipe (0.6, 0.8), the expected normal is (-0.8, -0.6, 0).
			assertPlane(swipeNormal(0.6, 0.8), zombie, effect.planes().get(0));
		}
		assertPlane(swipeNormal(0.6, 0.8), zombie, SliceEffect.readPrecise(only(older, SliceEffect.PRECISE_EFFECT_ID)).planes().get(0));
	}

	@Test
	void survivingTargetGetsTheNewestMarkEachClientRegistered() {
		// Each tracker lacks one more mark channel: the first falls back to the view-aligned mark,
		// the second to the plain mark, and the third gets no mark.
		class_634 viewAligned = tracker(scene, SlashMark.CONTACT_ID);
		class_634 plain = tracker(scene, SlashMark.CONTACT_ID, SlashMark.VIEW_ALIGNED_ID);
		class_634 none = tracker(scene, SlashMark.CONTACT_ID, SlashMark.VIEW_ALIGNED_ID, SlashMark.ID);
		// Health 20 outlives the hit, so the server sends a mark rather than a finisher.
		class_1642 zombie = zombie(scene, 20.0F);
		swipe(zombie, 1.0, 0.0);
		scene.hit(zombie, 6.0F);

		SlashMark mark = SlashMark.readWithContact(only(client, SlashMark.CONTACT_ID));
		// The mark goes into a Plane so that assertPlane can check it like a finisher plane; the
		// swipe (1, 0) expects the normal (0, -1, 0).
		assertPlane(swipeNormal(1.0, 0.0), zombie, new SliceEffect.Plane(mark.normal(), mark.offset()));
		// The contact is stored relative to the zombie: (0.5, 65.62, 2.2) minus (0.5, 64, 2.5)
		// gives (0, 1.62, -0.3).
		assertTrue(mark.contact().point().method_1022(CONTACT.method_1020(zombie.method_19538())) < 1.0E-3);
		assertEquals(mark.normal(), SlashMark.read(only(viewAligned, SlashMark.VIEW_ALIGNED_ID)).normal());
		assertEquals(mark.normal(), SlashMark.read(only(plain, SlashMark.ID)).normal());
		assertTrue(marks(none).isEmpty());
		assertTrue(packets(client, SliceEffect.FINISHER_EFFECT_ID).isEmpty());
	}

	@Test
	void killWithinEightyTicksCarriesTheEarlierCutOnTheTurnedBody() {
		// Health 12 survives the first 6-damage hit and falls to the second.
		class_1642 zombie = zombie(scene, 12.0F);
		swipe(zombie, 0.0, 1.0);
		scene.hit(zombie, 6.0F);
		SlashMark first = SlashMark.readWithContact(only(client, SlashMark.CONTACT_ID));
		for (int tick = 0; tick < 10; tick++) scene.tick();
		zombie.field_6283 = 90.0F; // the body turns a quarter; its earlier cut turns with it
		swipe(zombie, 1.0, 0.0);
		scene.hit(zombie, 6.0F);

		// The newest cut comes first and the carried cut second.
		List<SliceEffect.Plane> planes = SliceEffect.readFinisher(only(client, SliceEffect.FINISHER_EFFECT_ID)).planes();
		assertEquals(2, planes.size());
		assertPlane(swipeNormal(1.0, 0.0), zombie, planes.get(0));
		// The carried normal must match the first normal turned by the same quarter, written as
		// -90 degrees in radians, and its offset must be unchanged.
		class_243 turned = first.normal().method_1024((float) Math.toRadians(-90.0));
		assertTrue(planes.get(1).normal().method_1026(turned) > 0.999, "second plane " + planes.get(1));
		assertEquals(first.offset(), planes.get(1).offset(), 1.0E-6);
	}

	@Test
	void oldForeignOrRepeatedCutsAreNotCarried() {
		// Each zombie has 12 health, so one hit leaves it alive and the hit inside killPlanes
		// kills it.
		class_1642 atEighty = zombie(scene, 12.0F);
		class_1642 atEightyOne = zombie(scene, 12.0F);
		class_1642 repeated = zombie(scene, 12.0F);
		class_1642 byOther = zombie(scene, 12.0F);
		for (class_1642 zombie : List.of(atEighty, atEightyOne)) {
			swipe(zombie, 0.0, 1.0);
			scene.hit(zombie, 6.0F);
		}
		// This is the same swipe (1, 0) that killPlanes uses, so the kill finds an identical
		// earlier cut and still carries only one plane.
		swipe(repeated, 1.0, 0.0);
		scene.hit(repeated, 6.0F);
		assertEquals(1, killPlanes(repeated), "the same cut again");
		// Another server player, reached through a new tracker connection, makes the earlier cut
		// on byOther.
		class_3222 other = tracker(scene).server.field_14140;
		other.method_5814(0.5, 64.0, 0.3);
		other.method_6122(class_1268.field_5808, new class_1799(new class_1829()));
		class_1282 source = new class_1282("player", other, other);
		SliceCombat.attack(other, byOther, source, 6.0F, () -> byOther.method_5643(source, 6.0F), () -> { });
		// byOther at 6 health shows the damage call passed to attack ran.
		assertEquals(6.0F, byOther.method_6032());
		assertEquals(1, killPlanes(byOther), "a cut by another player");

		// The cuts on atEighty and atEightyOne are now exactly 80 ticks old, so the first kill
		// still carries its cut and gives 2 planes.
		for (int tick = 0; tick < 80; tick++) scene.tick();
		assertEquals(2, killPlanes(atEighty), "a cut exactly 80 ticks old");
		// One more tick makes the other cut 81 ticks old, past the window, so only the killing
		// plane remains.
		scene.tick();
		assertEquals(1, killPlanes(atEightyOne), "a cut 81 ticks old");
	}

	@Test
	void aLevelCutSweepsTheZombieBesideTheTargetAndAnOverheadCutDoesNot() {
		class_1642 beside = scene.spawn(class_1642::new, 1.5, 64.0, 2.5);
		scene.look(0.0F, 20.0F); // the eye ray meets the target's middle
		// The target has 20 health and survives; the zombie beside it is left at 19.
		scene.hit(zombie(scene, 20.0F), 6.0F);
		assertEquals(19.0F, beside.method_6032());
		scene.look(0.0F, 0.0F); // and here its head
		scene.hit(zombie(scene, 20.0F), 6.0F);
		// Still 19, so the overhead cut swept nothing.
		assertEquals(19.0F, beside.method_6032());
	}

	@Test
	void nonBladeItemSendsWoundWithItsStyle() {
		class_634 tracker = tracker(scene);
		class_1642 zombie = zombie(scene, 20.0F);
		// Replaces the sword from the constructor, so the hit yields a wound instead of a slash.
		scene.hold(new class_1799(new class_1810()));
		scene.hit(zombie, 6.0F);

		for (class_634 watcher : List.of(client, tracker)) {
			WoundHit wound = WoundHit.read(only(watcher, WoundHit.ID));
			assertEquals(zombie.method_5628(), wound.entityId());
			assertEquals(WoundStyle.PICKAXE, wound.style());
			assertEquals(6.0F, wound.damage());
			// The outward direction points along -Z, back toward the player at z 0.5.
			assertTrue(wound.outward().method_1026(new class_243(0.0, 0.0, -1.0)) > 0.999, "outward " + wound.outward());
			assertTrue(marks(watcher).isEmpty());
		}
	}

	@Test
	void malformedSwipeHintsAreIgnored() {
		// Health 1000 keeps the zombie alive through every hit here, so each hit yields a mark.
		class_1642 zombie = zombie(scene, 1000.0F);
		int id = zombie.method_5628();
		class_2960 floats = SliceEffect.SWIPE_TRAJECTORY_ID;
		// Controls: a well-formed hint on either swipe channel makes the mark view-aligned.
		assertEquals(SlashMark.CONTACT_ID, markAfter(zombie, 0, EXACT, exact(id, 1.0, 0.0, 0.0F, false)));
		assertEquals(SlashMark.CONTACT_ID, markAfter(zombie, 0, floats, v1(id, 1.0F, 0.0F, 0.0F)));
		// Each of these is dropped: a trailing byte, a single aim pair, a swipe of length about
		// 0.71 where the controls use 1, a NaN component, and a pitch of 91.
		List<Consumer<class_2540>> exact = List.of(exact(id, 1.0, 0.0, 0.0F, true), // a trailing byte
				b -> b.method_10804(id).writeDouble(1.0).writeDouble(0.0).writeFloat(0.0F).writeFloat(0.0F), // one aim
				exact(id, 0.5, 0.5, 0.0F, false), exact(id, Double.NaN, 1.0, 0.0F, false),
				exact(id, 1.0, 0.0, 91.0F, false));
		for (Consumer<class_2540> hint : exact) assertEquals(SlashMark.ID, markAfter(zombie, 0, EXACT, hint));
		// The v1 hints dropped here are: no aim, a swipe of length about 0.42, a NaN component,
		// and a pitch of -95.
		List<Consumer<class_2540>> v1 = List.of(b -> b.method_10804(id).writeFloat(1.0F).writeFloat(0.0F), // no aim
				v1(id, 0.3F, 0.3F, 0.0F), v1(id, 1.0F, Float.NaN, 0.0F), v1(id, 0.0F, 1.0F, -95.0F));
		for (Consumer<class_2540> hint : v1) assertEquals(SlashMark.ID, markAfter(zombie, 0, floats, hint));
	}

	@Test
	void staleForeignOrMismatchedHintsAreDropped() {
		class_1642 zombie = zombie(scene, 1000.0F);
		int id = zombie.method_5628();
		// A hint two ticks old still counts; at three ticks it is stale.
		assertEquals(SlashMark.CONTACT_ID, markAfter(zombie, 2, EXACT, exact(id, 1.0, 0.0, 0.0F, false)));
		assertEquals(SlashMark.ID, markAfter(zombie, 3, EXACT, exact(id, 1.0, 0.0, 0.0F, false)), "three ticks old");
		assertEquals(SlashMark.ID, markAfter(zombie, 0, EXACT, exact(id + 1000, 1.0, 0.0, 0.0F, false)), "other target");
		assertEquals(SlashMark.ID, markAfter(zombie, 0, SliceEffect.EXACT_AXE_SWIPE_TRAJECTORY_ID,
				exact(id, 1.0, 0.0, 0.0F, false)), "an axe swipe while holding a sword");

		// The hint is sent while the player is in a new server world, which is restored before the
		// hit; the empty writer below adds no further hint.
		scene.player.setWorld(new class_3218(scene.server, class_1937.field_25180));
		send(EXACT, exact(id, 1.0, 0.0, 0.0F, false));
		scene.player.setWorld(scene.world);
		assertEquals(SlashMark.ID, markAfter(zombie, 0, EXACT, b -> { }), "sent from another world");
	}

	/** Looking along +Z, screen right is -X and up is +Y; the cut plane holds the view ray and the swipe. */
	private static class_243 swipeNormal(double right, double up) {
		// For (right, up) = (1, 0), the vectors (0, 0, 1) and (-1, 0, 0) give the normal (0, -1,
		// 0).
		return new class_243(0.0, 0.0, 1.0).method_1036(new class_243(-right, up, 0.0));
	}

	private static void assertPlane(class_243 normal, class_1642 zombie, SliceEffect.Plane plane) {
		assertTrue(Math.abs(plane.normal().method_1026(normal)) > 0.999, "normal " + plane.normal() + " expected " + normal);
		// The offset must equal the normal's dot product with the contact taken relative to the
		// zombie, so the plane passes through the contact.
		assertEquals(plane.normal().method_1026(CONTACT.method_1020(zombie.method_19538())), plane.offset(), 1.0E-3,
				"plane through the contact");
	}

	private int killPlanes(class_1642 zombie) {
		// The caller must leave the zombie at 6 health or less so that this hit kills; otherwise
		// only() finds no finisher.
		swipe(zombie, 1.0, 0.0);
		scene.hit(zombie, 6.0F);
		return SliceEffect.readFinisher(only(client, SliceEffect.FINISHER_EFFECT_ID)).planes().size();
	}

	private void swipe(class_1642 zombie, double right, double up) {
		client.received.clear();
		send(EXACT, exact(zombie.method_5628(), right, up, 0.0F, false));
	}

	/** Sends the hint (an empty writer sends nothing), lets ticks pass, hits, and names the mark's channel. */
	private class_2960 markAfter(class_1642 zombie, int ticks, class_2960 channel, Consumer<class_2540> hint) {
		class_2540 buffer = PacketByteBufs.create();
		hint.accept(buffer);
		// An empty buffer sends nothing, which lets a test hit without adding a new hint.
		if (buffer.isReadable()) ClientPlayNetworking.send(channel, buffer);
		for (int tick = 0; tick < ticks; tick++) scene.tick();
		// Cleared after the ticks and before the hit, so that only this hit's mark is counted.
		client.received.clear();
		scene.hit(zombie, 6.0F);
		List<class_2960> marks = marks(client);
		assertEquals(1, marks.size(), "marks " + marks);
		return marks.get(0);
	}

	/** swipe_trajectory_v2: target, swipe (right, up), contact aim (yaw 0, pitch) and camera aim (0, 0). */
	private static Consumer<class_2540> exact(int id, double right, double up, float pitch, boolean trailing) {
		return buffer -> {
			// Wire order is the varint target id, then right and up as doubles, then four aim
			// floats.
			buffer.method_10804(id).writeDouble(right).writeDouble(up);
			buffer.writeFloat(0.0F).writeFloat(pitch).writeFloat(0.0F).writeFloat(0.0F);
			if (trailing) buffer.writeByte(0);
		};
	}

	/** swipe_trajectory_v1: target, swipe (right, up) and aim (yaw 0, pitch) as floats. */
	private static Consumer<class_2540> v1(int id, float right, float up, float pitch) {
		return buffer -> buffer.method_10804(id).writeFloat(right).writeFloat(up).writeFloat(0.0F).writeFloat(pitch);
	}

	private static List<class_2960> marks(class_634 connection) {
		return connection.received.stream().map(class_634.Packet::channel)
				.filter(channel -> channel.method_12832().startsWith("mark_")).toList();
	}

	static class_1642 zombie(Scene scene, float health) {
		class_1642 zombie = scene.spawn(class_1642::new, 0.5, 64.0, 2.5);
		zombie.setMaxHealth(health);
		zombie.method_6033(health);
		return zombie;
	}

	/** A second player tracking the scene whose client registered every receiver but the given ones. */
	static class_634 tracker(Scene scene, class_2960... missing) {
		// Removing keys from the new connection's receivers makes its client look as if it never
		// registered those channels, which drives the server's fallbacks.
		class_634 connection = new class_634(scene.server.method_3760().connect(new class_3222(scene.server, scene.world)));
		connection.receivers.keySet().removeAll(List.of(missing));
		return connection;
	}

	static void send(class_2960 channel, Consumer<class_2540> writer) {
		class_2540 buffer = PacketByteBufs.create();
		writer.accept(buffer);
		ClientPlayNetworking.send(channel, buffer);
	}

	static List<class_2540> packets(class_634 connection, class_2960 channel) {
		return connection.received.stream().filter(packet -> packet.channel().equals(channel))
				.map(packet -> PacketByteBufs.copy(packet.buffer())).toList();
	}

	static class_2540 only(class_634 connection, class_2960 channel) {
		List<class_2540> packets = packets(connection, channel);
		assertEquals(1, packets.size(), channel + " packets");
		return packets.get(0);
	}
}
