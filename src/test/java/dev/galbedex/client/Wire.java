/*
 * Test helpers that build server-to-client packets and send them through ServerPlayNetworking to
 * the scene's player. They also write double triples, lay out a finisher effect in a fixed byte
 * order, and make the render context and entity-render hook call the game would make. Each packet
 * body is a Consumer that writes into a fresh PacketByteBufs buffer. The same layout can therefore
 * be sent directly or handed to other code to send.
 */
package dev.galbedex.client;

import dev.galbedex.SliceEffect;

import host.Scene;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_4184;
import net.minecraft.class_4587;

/** Test packets written byte for byte as the server's writers lay them out, and render-pass plumbing. */
final class Wire {
    private Wire() {
    }

    /** Sends from the server to the scene's client through the connection's registered receiver. */
    static void send(Scene scene, class_2960 channel, Consumer<class_2540> body) {
        ServerPlayNetworking.send(scene.player, channel, buffer(body));
    }

    /**
     * Three doubles in the order given; the overload below passes a vector's field_1352,
     * field_1351 and field_1350 in that order.
     */
    static void vec(class_2540 buffer, double x, double y, double z) {
        buffer.writeDouble(x).writeDouble(y).writeDouble(z);
    }

    static void vec(class_2540 buffer, class_243 v) {
        vec(buffer, v.field_1352, v.field_1351, v.field_1350);
    }

    /**
     * Hands a fresh buffer to body and returns it unread, so the receiver reads from the start.
     */
    static class_2540 buffer(Consumer<class_2540> body) {
        class_2540 buffer = PacketByteBufs.create();
        body.accept(buffer);
        return buffer;
    }

    /** effect_v3 cutting {@code target} with one horizontal plane at {@code height} above its feet. */
    static void finisher(Scene scene, class_1297 target, double height, boolean precise) {
        send(scene, SliceEffect.FINISHER_EFFECT_ID, finisher(target, height, precise));
    }

    static Consumer<class_2540> finisher(class_1297 target, double height, boolean precise) {
        return buffer -> {
            // Target entity id, then its current position.
            buffer.method_10804(target.method_5628());
            vec(buffer, target.method_19538());
            // The vectors (1, 0, 0) and (0, 1, 0) are written the same for every call.
            vec(buffer, 1, 0, 0);
            vec(buffer, 0, 1, 0);
            // The varint 1, the up vector and the height make the one horizontal plane the doc
            // names.
            buffer.method_10804(1);
            vec(buffer, 0, 1, 0);
            buffer.writeDouble(height);
            // Everything after the plane is fixed (varint 2, false, precise, zero vector, 0.0F,
            // false), and only precise varies.
            buffer.method_10804(2);
            buffer.writeBoolean(false);
            buffer.writeBoolean(precise);
            vec(buffer, 0, 0, 0);
            buffer.writeFloat(0.0F);
            buffer.writeBoolean(false);
        };
    }

    static WorldRenderContext context(Scene scene, Scene.Frame frame) {
        class_4184 camera = scene.client.field_1773.method_19418();
        // The camera is moved to the client player's method_33571 position before the context is
        // built with a fresh matrix stack and 1.0F.
        camera.setPos(scene.clientPlayer.method_33571());
        return new WorldRenderContextImpl(scene.clientWorld, camera, new class_4587(), frame, 1.0F);
    }

    /** The dispatcher's HEAD hook for {@code entity}, with camera-relative coordinates as the game passes them. */
    static boolean replaceRender(Scene scene, class_1297 entity) {
        // Entity position minus the camera position, e.g. (0.5, 64, 2.5) with a camera at (0, 65,
        // 0) gives (0.5, -1, 2.5).
        class_243 at = entity.method_19538().method_1020(scene.client.field_1773.method_19418().method_19326());
        return GalbeDexClient.replaceEntityRender(scene.client.method_1561(), entity, at.field_1352, at.field_1351,
                at.field_1350, entity.method_36454(), 1.0F, scene.client.method_1561().method_23839(entity, 1.0F));
    }
}
