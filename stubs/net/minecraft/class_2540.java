// Stand-in for Minecraft 1.20.1's PacketByteBuf (intermediary class_2540); not the game's code.
package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.util.UUID;

public class class_2540 extends UnpooledHeapByteBuf {
	/**
	 * The game's PacketByteBuf wraps a ByteBuf handed to its constructor; this stub takes none and
	 * is its own heap buffer, starting at 256 bytes.
	 */
	public class_2540() {
		super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
	}

	// VarInt: 7 bits per byte, low group first, high bit set on every byte but the last; at most 5 bytes.
	public class_2540 method_10804(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		writeByte(value);
		return this;
	}

	public int method_10816() {
		int value = 0;
		for (int i = 0; i < 5; i++) {
			byte b = readByte();
			value |= (b & 0x7F) << (7 * i);
			if ((b & 0x80) == 0) return value;
		}
		throw new RuntimeException("VarInt too big");
	}

	public class_2540 method_10807(class_2338 pos) {
		writeLong(pos.method_10063());
		return this;
	}

	public class_2338 method_10811() {
		return class_2338.method_10092(readLong());
	}

	public class_2540 method_10797(UUID uuid) {
		writeLong(uuid.getMostSignificantBits());
		writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	public UUID method_10790() {
		return new UUID(readLong(), readLong());
	}

	@Override
	public class_2540 writeFloat(float value) {
		super.writeFloat(value);
		return this;
	}

	@Override
	public class_2540 writeDouble(double value) {
		super.writeDouble(value);
		return this;
	}

	@Override
	public class_2540 writeBoolean(boolean value) {
		super.writeBoolean(value);
		return this;
	}

	@Override
	public class_2540 writeByte(int value) {
		super.writeByte(value);
		return this;
	}
}
