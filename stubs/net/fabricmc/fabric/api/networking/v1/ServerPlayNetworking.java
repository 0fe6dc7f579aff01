// Stand-in for the Fabric API's ServerPlayNetworking; not Fabric's code. Packets travel in-process.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
	private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();
	private static final PacketSender SENDER = new PacketSender() {
	};

	private ServerPlayNetworking() {
	}

	public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
		return RECEIVERS.putIfAbsent(channel, handler) == null;
	}

	/** True when the player's client registered the channel. */
	public static boolean canSend(class_3222 player, class_2960 channel) {
		class_3244 handler = player.field_13987;
		return handler != null && handler.client != null && handler.client.receivers.containsKey(channel);
	}

	/** Hands a copy of the packet to the receiver the player's client registered for the channel. */
	public static void send(class_3222 player, class_2960 channel, class_2540 buffer) {
		if (!canSend(player, channel)) return;
		class_634 client = player.field_13987.client;
		ClientPlayNetworking.PlayChannelHandler receiver = client.receivers.get(channel);
		client.received.add(new class_634.Packet(channel, PacketByteBufs.copy(buffer)));
		// The client receiver runs at once on the sending thread, where Fabric delivers the packet
		// later, on the client's network thread.
		receiver.receive(class_310.method_1551(), client, PacketByteBufs.copy(buffer), SENDER);
	}

	/** The server end of a client's packet, as the connection would deliver it. */
	public static void receive(class_3244 handler, class_2960 channel, class_2540 buffer) {
		PlayChannelHandler receiver = RECEIVERS.get(channel);
		if (receiver != null) {
			// Likewise runs at once on the calling thread, not on a network thread.
			receiver.receive(handler.server, handler.field_14140, handler, PacketByteBufs.copy(buffer), SENDER);
		}
	}

	public static boolean hasGlobalReceiver(class_2960 channel) {
		return RECEIVERS.containsKey(channel);
	}

	@FunctionalInterface
	public interface PlayChannelHandler {
		void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
	}
}
