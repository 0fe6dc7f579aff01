// Stand-in for the Fabric API's PacketByteBufs; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;

public final class PacketByteBufs {
	private PacketByteBufs() {
	}

	public static class_2540 create() {
		return new class_2540();
	}

	/** What reaches a receiver: a copy of the readable bytes, as if it had crossed the wire. */
	public static class_2540 copy(class_2540 buffer) {
		class_2540 copy = create();
		copy.writeBytes(buffer, buffer.readerIndex(), buffer.readableBytes());
		return copy;
	}
}
