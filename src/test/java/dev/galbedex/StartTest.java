/*
 * Checks that starting a Scene registers both directions: the server can send the finisher effect
 * to the player, and the client can send the exact swipe hint.
 */
package dev.galbedex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Scene;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void theEntrypointsJoinServerAndClient() {
		// The scene starts the mod from the entrypoints fabric.mod.json names.
		Scene scene = new Scene();
		assertTrue(ServerPlayNetworking.canSend(scene.player, SliceEffect.FINISHER_EFFECT_ID));
		assertTrue(ClientPlayNetworking.canSend(SliceEffect.EXACT_SWIPE_TRAJECTORY_ID));
	}
}
