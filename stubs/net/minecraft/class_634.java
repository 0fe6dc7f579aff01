// Stand-in for Minecraft 1.20.1's ClientPlayNetworkHandler (intermediary class_634); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** The client end of one connection; it keeps the receivers registered when it was opened. */
public class class_634 {
	public final class_3244 server;
	public final Map<class_2960, ClientPlayNetworking.PlayChannelHandler> receivers =
			new HashMap<>(ClientPlayNetworking.getGlobalReceivers());
	/** Copies of the packets this connection carried, in order, for a host to read. */
	public final List<Packet> sent = new ArrayList<>();
	public final List<Packet> received = new ArrayList<>();

	public class_634(class_3244 server) {
		this.server = server;
		// Links the two ends in memory; no network connection is opened, unlike the game's
		// handler.
		server.client = this;
	}

	public record Packet(class_2960 channel, class_2540 buffer) {
	}
}
