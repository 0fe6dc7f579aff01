// Stand-in for the Fabric API's ClientPlayNetworking; not Fabric's code. Packets travel in-process.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
	private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new LinkedHashMap<>();

	private ClientPlayNetworking() {
	}

	public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
		return RECEIVERS.putIfAbsent(channel, handler) == null;
	}

	/** The receivers a connection opened now starts with. */
	public static Map<class_2960, PlayChannelHandler> getGlobalReceivers() {
		// Returns a copy of the handler map; Fabric's returns the set of channel ids.
		return Map.copyOf(RECEIVERS);
	}

	/** True when the server registered the channel and this client is connected. */
	public static boolean canSend(class_2960 channel) {
		class_634 handler = class_310.method_1551().method_1562();
		return handler != null && handler.server != null && ServerPlayNetworking.hasGlobalReceiver(channel);
	}

	public static void send(class_2960 channel, class_2540 buffer) {
		if (!canSend(channel)) throw new IllegalStateException("Cannot send " + channel);
		class_634 handler = class_310.method_1551().method_1562();
		handler.sent.add(new class_634.Packet(channel, PacketByteBufs.copy(buffer)));
		// The server handles the packet before send returns; in the game it crosses the connection
		// first.
		ServerPlayNetworking.receive(handler.server, channel, buffer);
	}

	@FunctionalInterface
	public interface PlayChannelHandler {
		void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
	}
}
