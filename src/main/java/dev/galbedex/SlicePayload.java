/*
 * Carries raw byte bodies over the network, giving each channel identifier its own payload type.
 * register() binds every listed channel to one codec, serverbound for channels the client sends
 * and clientbound for those the server sends. On decode, the codec copies all remaining bytes into
 * the body, and anything over 512 bytes is dropped as an empty body. write() fills a temporary
 * buffer through a callback and snapshots it into a payload, and read() lets a callback parse the
 * stored body.
 */
package dev.galbedex;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Slice 用の汎用パケット。チャンネル ID ごとに型を分け、
 * ペイロード本体は bytes のまま保持する。
 */
public record SlicePayload(CustomPacketPayload.Type<SlicePayload> id, byte[] body)
        implements CustomPacketPayload {

    /**
     * Enforced only when decoding; write() accepts any size, so a 600-byte body sent by write
     * arrives as a zero-length body.
     */
    private static final int MAX_BODY_BYTES = 512;

    /** 各 channel を送受信の向きごとに Fabric に登録する。 */
    static void register() {
        register(PayloadTypeRegistry.serverboundPlay(),
                SliceEffect.TRAJECTORY_ID,
                SliceEffect.SWIPE_TRAJECTORY_ID,
                SliceEffect.AXE_SWIPE_TRAJECTORY_ID,
                SliceEffect.EXACT_SWIPE_TRAJECTORY_ID,
                SliceEffect.EXACT_AXE_SWIPE_TRAJECTORY_ID,
                GrassCut.AIM_ID);
        register(PayloadTypeRegistry.clientboundPlay(),
                SliceEffect.ID, SliceEffect.PRECISE_EFFECT_ID, SlashMark.ID, SlashMark.VIEW_ALIGNED_ID,
                WoundHit.ID, GrassCut.ID, GrassCut.DIRECTIONAL_ID);
    }

    private static void register(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry,
                                 Identifier... channels) {
        for (Identifier channel : channels) {
            // The codec lambdas capture this per-channel type, so each decoded payload reports the
            // channel it came in on.
            CustomPacketPayload.Type<SlicePayload> id = id(channel);
            registry.register(id, StreamCodec.ofMember(
                    (SlicePayload value, RegistryFriendlyByteBuf buf) -> buf.writeBytes(value.body),
                    buf -> {
                        int readable = buf.readableBytes();
                        // 上限を超える body は読み捨てて空のペイロードにする
                        if (readable > MAX_BODY_BYTES) {
                            buf.skipBytes(readable);
                            return new SlicePayload(id, new byte[0]);
                        }

                        byte[] body = new byte[readable];
                        buf.readBytes(body);
                        return new SlicePayload(id, body);
                    }));
        }
    }

    public static CustomPacketPayload.Type<SlicePayload> id(Identifier channel) {
        return new CustomPacketPayload.Type<>(channel);
    }

    /** body を書き出してペイロードを組み立てる。 */
    public static SlicePayload write(Identifier channel, Consumer<FriendlyByteBuf> writer) {
        // An unpooled heap buffer that grows to whatever the writer puts in.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            writer.accept(buf);
            // Copies exactly the written bytes, so the payload does not depend on the buffer after
            // release.
            byte[] body = new byte[buf.readableBytes()];
            buf.readBytes(body);
            return new SlicePayload(id(channel), body);
        } finally {
            // In finally so the buffer is released even when the writer throws.
            buf.release();
        }
    }

    /** body を読み出す。 */
    public void read(Consumer<FriendlyByteBuf> reader) {
        // wrappedBuffer reads straight from the body array without copying it, so the reader sees
        // the stored bytes from index 0.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(body));
        try {
            reader.accept(buf);
        } finally {
            buf.release();
        }
    }

    @Override
    public CustomPacketPayload.Type<SlicePayload> type() {
        // Returns the per-channel type, so each payload is matched to the codec registered for its
        // channel.
        return id;
    }
}
