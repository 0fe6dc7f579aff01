/*
 * Runs one scripted scene through Scene and prints what it produced. It flicks the mouse across
 * the zombie and presses attack until the zombie dies. It then renders frames until a new
 * refraction draw appears, turns and attacks the grass, and ticks on. The printed packet channels,
 * decoded slice planes, grass cuts and played sounds are read back from the client connection's
 * lists and the client's sound manager, so the prints come after every tick that can add to them.
 */
package host;

import dev.galbedex.GrassCut;
import dev.galbedex.SliceEffect;

import java.util.stream.Collectors;

import net.minecraft.class_1144;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_291;
import net.minecraft.class_2960;
import net.minecraft.class_634;
import net.minecraft.class_7923;

/**
 * Plays the game's part for one scene: the mod starts from its entrypoints, a player with an iron
 * sword flicks the mouse and slices a zombie, then cuts the tall grass beside it.
 */
public final class ExampleHost {
	public static void main(String[] args) throws InterruptedException {
		// The mod's own trace names the finisher pieces it splits the zombie into.
		System.setProperty("arc_slice.log_fragments", "true");
		// The property is set before the Scene exists, so it is already in place when the Scene
		// constructor starts the entrypoints.
		Scene scene = new Scene();
		// The connection is taken from the client player, where the Scene constructor installed
		// it; its sent and received lists are read at the end.
		class_634 connection = scene.clientPlayer.field_3944;
		class_1829 ironSword = new class_1829();
		// The item is registered under its id before any stack of it is held.
		class_2378.method_10230(class_7923.field_41178, new class_2960("minecraft", "iron_sword"), ironSword);
		scene.hold(new class_1799(ironSword));
		// The zombie stands two blocks along z from the player at (0.5, 64, 0.5), and a copy with
		// the same id stands in the client world.
		class_1642 zombie = scene.spawn(class_1642::new, 0.5, 64.0, 2.5);
		class_2338 grass = new class_2338(2, 64, 2);
		scene.setBlock(grass, class_2246.field_10214.method_9564());
		// The same block goes above it, with one property changed from its default state.
		scene.setBlock(grass.method_10084(), class_2246.field_10214.method_9564().method_11657(class_2741.field_12533, class_2756.field_12609));

		// Flick across the zombie, right then left, pressing attack at the end of each flick until it dies.
		for (int swing = 0; swing < 8 && zombie.method_5805(); swing++) {
			// Even swings move the cursor right and odd swings move it left, 12 pixels per update.
			double right = swing % 2 == 0 ? 12.0 : -12.0;
			// Each flick opens with an update that moves nothing.
			scene.mouse(0.0, 0.0);
			// Four updates with an upward part of 0, 1, 2 and 3 pixels: one swing sweeps 48 pixels
			// sideways while rising 6.
			for (int step = 0; step < 4; step++) scene.mouse(right, step);
			scene.pressAttack();
			// The tick after each press lets the server and client worlds advance before the loop
			// checks whether the zombie is still alive.
			scene.tick();
		}
		Scene.Frame frame = scene.frame();
		// Sums the vertices from every render layer the frame requested.
		System.out.println("zombie alive: " + zombie.method_5805() + ", vertices drawn this frame: "
				+ frame.layers.values().stream().mapToInt(buffer -> buffer.vertices().size()).sum());
		// The cut's flash offers no refraction until it darkens over the next ticks, a frame after
		// each; then its strips, four vertices each, bend the scene behind them.
		int drawn = class_291.draws().size();
		// Stops at the first tick that adds a draw, or after 8 ticks if none does.
		for (int tick = 1; tick <= 8 && class_291.draws().size() == drawn; tick++) {
			scene.tick();
			scene.frame();
			// Only the draws added since the mark are printed; a draw of 32 vertices reports 8
			// strips.
			for (class_291.Draw draw : class_291.draws().subList(drawn, class_291.draws().size())) {
				System.out.println("refraction " + tick + " ticks after the kill: " + draw.vertices() / 4
						+ " strips drawn with " + draw.program().getName());
			}
		}

		// After a pause, a plain attack on the grass beside it: the server's mining hook cuts it.
		Thread.sleep(150);
		// Only the view turns; both players keep the server player's position.
		scene.look(-45.0F, 22.0F);
		scene.pressAttack();
		scene.tick();
		// The frozen finisher falls apart, with its burst sound, on its 24th tick.
		for (int tick = 0; tick < 24; tick++) scene.tick();

		// Channels are joined in the order the connection recorded them.
		System.out.println("client sent: " + connection.sent.stream().map(packet -> packet.channel().toString())
				.collect(Collectors.joining(", ")));
		System.out.println("client received: " + connection.received.stream().map(packet -> packet.channel().toString())
				.collect(Collectors.joining(", ")));
		// Each received packet is decoded by its channel; a grass cut arrives in either a plane or
		// a directional form, and each form has its own reader.
		for (class_634.Packet packet : connection.received) {
			if (packet.channel().equals(SliceEffect.FINISHER_EFFECT_ID)) {
				System.out.println("slice planes: " + SliceEffect.readFinisher(packet.buffer()).planes());
			} else if (packet.channel().equals(GrassCut.PLANE_ID) || packet.channel().equals(GrassCut.DIRECTIONAL_ID)) {
				GrassCut cut = packet.channel().equals(GrassCut.PLANE_ID)
						? GrassCut.readPlane(packet.buffer()) : GrassCut.readDirectional(packet.buffer());
				// The client's block is read after all the ticks, so it shows what the
				// server-to-client block copy in Scene.tick left at the cut position.
				System.out.println("grass cut at " + cut.pos().method_23854() + " normal " + cut.normal()
						+ ", block now " + scene.clientWorld.method_8320(cut.pos()).method_26204());
			}
		}
		// Every sound the client's sound manager recorded, in the order it was played.
		for (class_1144.Played sound : scene.client.method_1483().played) {
			System.out.println("sound played: " + sound.id() + " at " + sound.position() + " volume " + sound.volume()
					+ " pitch " + sound.pitch());
		}
	}
}
