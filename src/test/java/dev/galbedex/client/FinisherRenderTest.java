/*
 * Runs the client side of slicing. Packets sent to the scene's client, or a real hit, start
 * finisher, mark, wound and grass effects; the tests then drive world render events and ticks and
 * count the vertices that each render layer receives in a Scene.Frame. The zombie lives on the
 * server, while copy is the client world's entity with the same id: effects attach to copy, and
 * hasFinisher is asked about it. A full frame runs BEFORE_ENTITIES, the entity dispatcher,
 * AFTER_ENTITIES and END; passes that skip the dispatcher show what each effect draws without it.
 */
package dev.galbedex.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.galbedex.GrassCut;
import dev.galbedex.SlashMark;
import dev.galbedex.SliceEffect;
import dev.galbedex.WoundHit;
import dev.galbedex.WoundStyle;

import host.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.impl.client.rendering.ShaderRegistrationContext;
import net.minecraft.class_1144;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1723;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_291;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_634;
import net.minecraft.class_897;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/** The client's slice, mark, wound and grass effects, from their packets to the frame's consumers. */
class FinisherRenderTest {
    /**
     * Render layer of the zombie's texture; one box model puts 24 vertices in it, 6 quads of 4.
     */
    private static final class_1921 ZOMBIE = class_1921.method_23578(new class_2960("minecraft", "textures/entity/zombie.png"));

    private final Scene scene = new Scene();
    private final class_1642 zombie = scene.spawn(class_1642::new, 0.5, 64.0, 2.5);
    /**
     * The client copy of the zombie, found by the server entity's id.
     */
    private final class_1297 copy = scene.clientWorld.method_8469(zombie.method_5628());

    @Test
    void sliceFinisherReplacesTheModelDrawsItsPiecesAndEnds() {
        Wire.finisher(scene, zombie, 1.0, true);
        Scene.Frame first = new Scene.Frame();
        WorldRenderContext context = Wire.context(scene, first);
        // Only the event runs here, not a full frame, so the dispatcher has not yet seen the copy.
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        // Without a prepared pose the effect waits for the dispatcher, which then skips the model.
        assertFalse(GalbeDexClient.hasFinisher(copy));
        // A true result means the dispatcher's normal model render was taken over.
        assertTrue(Wire.replaceRender(scene, copy));
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        WorldRenderEvents.END.invoker().onEnd(context);
        // The strike sound plays at once, at the zombie's position.
        assertEquals(List.of("arc_slice:finisher_strike"), soundsAtTheZombie());
        // The frozen model: the captured box replayed once (6 quads), the normal render skipped.
        assertEquals(24, first.vertices(ZOMBIE));
        // A full frame gives the same 24, so the frozen model is not drawn twice.
        assertEquals(24, scene.frame().vertices(ZOMBIE));

        // After 24 ticks the frozen pose is released.
        for (int tick = 0; tick < 24; tick++) scene.tick();
        // Released: the cut pieces fly with their cut faces.
        Scene.Frame released = scene.frame();
        assertTrue(released.vertices(SliceAnimation.CUT_FACE) > 0);
        // The flying pieces together draw more than the single model's 24 vertices.
        assertTrue(released.vertices(ZOMBIE) > 24);
        assertEquals(List.of("arc_slice:finisher_strike", "arc_slice:finisher_burst"), soundsAtTheZombie());

        // 140 more ticks, 164 in all, end the effect.
        for (int tick = 0; tick < 140; tick++) scene.tick();
        assertFalse(GalbeDexClient.hasFinisher(copy));
        Scene.Frame after = scene.frame();
        assertEquals(0, after.vertices(SliceAnimation.CUT_FACE));
        // The zombie is back to its one ordinary model.
        assertEquals(24, after.vertices(ZOMBIE));
    }

    @Test
    void preparedPoseIsUsedByTheEffect() {
        // Puts the camera at the client player's method_33571 position; the vertex bounds below
        // are relative to it.
        scene.client.field_1773.method_19418().setPos(scene.clientPlayer.method_33571());
        // The pose request carries the target's id and UUID; poseForAnotherUuidIsNotUsed shows
        // that a wrong UUID voids the request.
        Wire.send(scene, SliceEffect.PREPARE_POSE_ID,
                buffer -> buffer.method_10804(zombie.method_5628()).method_10797(zombie.method_5667()));
        // The copy moves on after the pose was taken; the finisher keeps the pose's place.
        copy.method_5814(0.5, 64.0, 4.5);
        Wire.finisher(scene, zombie, 1.0, true);
        Scene.Frame frame = new Scene.Frame();
        WorldRenderContext context = Wire.context(scene, frame);
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        // With a prepared pose, the finisher starts at BEFORE_ENTITIES without waiting for the
        // dispatcher.
        assertTrue(GalbeDexClient.hasFinisher(copy));
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        assertEquals(24, frame.vertices(ZOMBIE));
        for (var vertex : frame.layers.get(ZOMBIE).vertices()) {
            // The pose's place, z 2.5, with the camera at z 0.5, puts vertices near z 2.0; the
            // moved copy at 4.5 would put them near 4.0.
            assertTrue(vertex.z() > 1.6 && vertex.z() < 2.4, "vertex at z " + vertex.z());
        }
    }

    @Test
    void theCamerasOwnBodyIsNotSlicedInFirstPerson() {
        scene.client.field_1773.method_19418().setPos(scene.clientPlayer.method_33571());
        Wire.send(scene, SliceEffect.PREPARE_POSE_ID, buffer -> buffer.method_10804(scene.clientPlayer.method_5628())
                .method_10797(scene.clientPlayer.method_5667()));
        // A finisher aimed at the client player itself, whose pose was prepared just above.
        Wire.finisher(scene, scene.clientPlayer, 1.0, true);
        scene.frame();
        assertFalse(GalbeDexClient.hasFinisher(scene.clientPlayer));
    }

    @Test
    void poseForAnotherUuidIsNotUsed() {
        scene.client.field_1773.method_19418().setPos(scene.clientPlayer.method_33571());
        Wire.send(scene, SliceEffect.PREPARE_POSE_ID,
                buffer -> buffer.method_10804(zombie.method_5628()).method_10797(UUID.randomUUID()));
        Wire.finisher(scene, zombie, 1.0, true);
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(Wire.context(scene, new Scene.Frame()));
        // The UUID differs, so no pose is used and nothing starts before the dispatcher.
        assertFalse(GalbeDexClient.hasFinisher(copy));
    }

    @Test
    void effectThatCannotSplitSpawnsBloodInstead() {
        // A flat body: no plane with its normal can cut it in two.
        class_1642 flat = scene.spawn(world -> new class_1642(new class_1299<>(0.6F, 0.0F), world), 0.5, 64.0, 2.5);
        class_1297 flatCopy = scene.clientWorld.method_8469(flat.method_5628());
        Wire.finisher(scene, flat, 0.5, false);
        Scene.Frame frame = scene.frame();
        assertFalse(GalbeDexClient.hasFinisher(flatCopy));
        // Blood particles were spawned in place of the split.
        assertFalse(scene.client.field_1713.particles.isEmpty());
        // The flat body keeps its own model.
        var renderer = scene.client.method_1561().method_3953(flatCopy);
        // The flat body's model lands in its own texture's layer, with the plain 24 vertices.
        assertEquals(24, frame.vertices(class_1921.method_23578(renderer.method_3931(flatCopy))));
    }

    @Test
    void effectFarFromItsTargetKeepsTheModel() {
        // The target is 9 blocks from the impact the packet reports.
        copy.method_5814(0.5, 64.0, 11.5);
        Wire.finisher(scene, zombie, 1.0, false);
        scene.frame();
        // Neither a finisher nor the blood of a failed split.
        assertFalse(GalbeDexClient.hasFinisher(copy));
        // No particles either, unlike effectThatCannotSplitSpawnsBloodInstead.
        assertTrue(scene.client.field_1713.particles.isEmpty());
    }

    @Test
    void effectsFromAnOldConnectionOrUnreadableAreIgnored() {
        class_634 old = scene.clientPlayer.field_3944;
        // The client player now uses a new connection to the same server player, which leaves old
        // stale.
        scene.clientPlayer.field_3944 = new class_634(scene.server.method_3760().connect(scene.player));
        // A finisher delivered through the old connection's receiver must not start anything.
        old.receivers.get(SliceEffect.FINISHER_EFFECT_ID).receive(scene.client, old,
                Wire.buffer(Wire.finisher(zombie, 1.0, true)), null);
        // One byte too many.
        Wire.send(scene, SliceEffect.FINISHER_EFFECT_ID, Wire.finisher(zombie, 1.0, true).andThen(buffer -> buffer.writeByte(0)));
        scene.frame();
        // Neither the stale packet nor the one with a trailing byte started a finisher.
        assertFalse(GalbeDexClient.hasFinisher(copy));
    }

    @Test
    void disconnectDropsARunningFinisher() {
        Wire.finisher(scene, zombie, 1.0, true);
        scene.frame();
        assertTrue(GalbeDexClient.hasFinisher(copy));
        // Firing the disconnect event alone is enough to clear the running finisher.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(scene.clientPlayer.field_3944, scene.client);
        assertFalse(GalbeDexClient.hasFinisher(copy));
    }

    @Test
    void refractionBendsTheCopiedSceneThroughTheStrips() {
        List<class_291.Draw> draws = killAndDrawTheDarkenedFlash();
        assertEquals(1, draws.size());
        class_5944 program = draws.get(0).program();
        assertEquals("arc_slice:cut_refraction", program.getName());
        assertTrue(draws.get(0).vertices() >= 4);
        // Colour and depth, copied from the main framebuffer into the textures the uniforms describe.
        float[] origin = program.method_35785("SceneOrigin").getFloats();
        float[] extent = program.method_35785("SceneExtent").getFloats();
        // The expected copy comes from the main framebuffer's colour attachment at the SceneOrigin
        // offset and SceneExtent size, placed at texture position 0, 0.
        GL11.Copy copy = new GL11.Copy(scene.client.method_1522().field_1476, GL30.GL_COLOR_ATTACHMENT0,
                (int) origin[0], (int) origin[1], (int) extent[0], (int) extent[1], 0, 0);
        // One texture of each format, colour and depth, must hold that copy, and SceneSize must
        // equal its width and height.
        for (int format : new int[] {GL11.GL_RGBA8, GL14.GL_DEPTH_COMPONENT24}) {
            GL11.Texture texture = GL11.TEXTURES.values().stream()
                    .filter(candidate -> candidate.internalFormat == format).findFirst().orElseThrow();
            assertEquals(copy, texture.copy);
            assertArrayEquals(new float[] {texture.width, texture.height}, program.method_35785("SceneSize").getFloats());
        }
    }

    @Test
    void refractionWhoseShaderFailedToLoadDrawsNothing() throws IOException {
        // A resource load that misses the shader's files.
        CoreShaderRegistrationCallback.EVENT.invoker().registerShaders(new ShaderRegistrationContext(path -> null));
        try {
            assertEquals(List.of(), killAndDrawTheDarkenedFlash());
            // The finisher goes on; only its refraction draw is skipped.
            assertTrue(GalbeDexClient.hasFinisher(copy));
        } finally {
            // Registers again from the class loader, so the shader is back for whatever runs after
            // this test.
            CoreShaderRegistrationCallback.EVENT.invoker().registerShaders(
                    new ShaderRegistrationContext(getClass().getClassLoader()::getResourceAsStream));
        }
    }

    /** The draws of the frame once the flash of a killing slice has darkened, three ticks on. */
    private List<class_291.Draw> killAndDrawTheDarkenedFlash() {
        scene.hold(new class_1799(new class_1829()));
        // Health 1 lets the 6-damage sword hit kill, which starts the finisher and its flash.
        zombie.method_6033(1.0F);
        scene.hit(zombie, 6.0F);
        scene.frame();
        for (int tick = 0; tick < 3; tick++) scene.tick();
        // draws() keeps every draw, so the count taken before the frame marks where this frame's
        // draws begin.
        int before = class_291.draws().size();
        scene.frame();
        return class_291.draws().subList(before, class_291.draws().size());
    }

    @Test
    void slashMarkIsDrawnOnceTheDispatcherPreparedIt() {
        class_1921 blood = class_1921.method_24294(new class_2960("arc_slice", "textures/effect/white.png"), false);
        // Fields in order: target id, a position, two direction vectors, a double, a float and a
        // boolean.
        Wire.send(scene, SlashMark.ID, buffer -> {
            buffer.method_10804(zombie.method_5628());
            Wire.vec(buffer, zombie.method_19538());
            Wire.vec(buffer, 1, 0, 0);
            Wire.vec(buffer, 0, 1, 0);
            buffer.writeDouble(1.0);
            buffer.writeFloat(0.0F);
            buffer.writeBoolean(false);
        });
        // A pass that never reached the dispatcher has nothing to draw.
        Scene.Frame bare = new Scene.Frame();
        WorldRenderContext context = Wire.context(scene, bare);
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        assertEquals(0, bare.vertices(blood));
        // A full frame runs the dispatcher, and the mark appears in the white texture's layer.
        assertTrue(scene.frame().vertices(blood) > 0);
    }

    @Test
    void woundMakesTheRendererReplayTheCapturedModelWithTheWound() {
        Scene.Frame plain = new Scene.Frame();
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(Wire.context(scene, plain));
        List<class_4597> given = new ArrayList<>();
        // Without a wound, renderWounds leaves the render alone and returns false.
        assertFalse(renderWounds(plain, given));
        // Fields in order: target id, three vectors, a float, the style's ordinal and the damage
        // 6.
        Wire.send(scene, WoundHit.ID, buffer -> {
            buffer.method_10804(zombie.method_5628());
            Wire.vec(buffer, zombie.method_19538());
            Wire.vec(buffer, 0.0, 1.2, -0.3);
            Wire.vec(buffer, 0, 0, -1);
            buffer.writeFloat(0.0F);
            buffer.method_10804(WoundStyle.PICKAXE.ordinal());
            buffer.writeFloat(6.0F);
        });
        Scene.Frame wounded = new Scene.Frame();
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(Wire.context(scene, wounded));
        assertTrue(renderWounds(wounded, given));
        // The renderer drew into a capture, not the frame; the frame got the replay and the wound's lining.
        assertEquals(1, given.size());
        assertTrue(given.get(0) != wounded);
        // More than the plain model's 24 vertices reach the zombie layer.
        assertTrue(wounded.vertices(ZOMBIE) > 24);
        assertTrue(wounded.vertices(SliceAnimation.SURFACE) > 0);
    }

    @Test
    void grassCutIsDrawnUntilItExpires() {
        class_1921 blocks = class_1921.method_23578(class_1723.field_21668);
        // Fields in order: block position, a block state id, -1, one float, the vector (0, 1, 0)
        // and the double 0.4.
        Wire.send(scene, GrassCut.PLANE_ID, buffer -> {
            buffer.method_10807(new class_2338(2, 64, 2));
            buffer.method_10804(class_2248.method_9507(class_2246.field_10479.method_9564()));
            buffer.method_10804(-1);
            buffer.writeFloat(0.0F);
            buffer.writeFloat(0.0F).writeFloat(1.0F).writeFloat(0.0F);
            buffer.writeDouble(0.4);
        });
        // After 13 ticks the cut is still drawn; one more tick, 14 in all, removes it.
        for (int tick = 0; tick < 13; tick++) scene.tick();
        assertTrue(scene.frame().vertices(blocks) > 0);
        scene.tick();
        assertEquals(0, scene.frame().vertices(blocks));
    }

    /** The ids of the sounds the client played, each checked to have played at the zombie. */
    private List<String> soundsAtTheZombie() {
        List<String> ids = new ArrayList<>();
        for (class_1144.Played sound : scene.client.method_1483().played) {
            // Every played sound must sit exactly at the zombie's position.
            assertEquals(zombie.method_19538(), sound.position(), sound.id() + " position");
            ids.add(sound.id().toString());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private boolean renderWounds(Scene.Frame frame, List<class_4597> given) {
        class_897<class_1297> renderer = (class_897<class_1297>) scene.client.method_1561().method_3953(copy);
        // The copy's position relative to the camera, used as the translation below.
        class_243 at = copy.method_19538().method_1020(scene.client.field_1773.method_19418().method_19326());
        class_4587 matrices = new class_4587();
        matrices.method_22904(at.field_1352, at.field_1351, at.field_1350);
        // original records the consumer provider passed as argument 5 and then calls the renderer
        // with the unpacked arguments, so the test sees which provider renderWounds handed on.
        Operation<Void> original = arguments -> {
            given.add((class_4597) arguments[5]);
            renderer.method_3936((class_1297) arguments[1], (float) arguments[2], (float) arguments[3],
                    (class_4587) arguments[4], (class_4597) arguments[5], (int) arguments[6]);
            return null;
        };
        return GalbeDexClient.renderWounds(renderer, copy, 0.0F, 1.0F, class_243.field_1353, matrices, frame,
                0xF000F0, original);
    }
}
