/*
 * Covers three client features: the practice result shown on the HUD for a pending request, the
 * sword tooltip with and without Shift, and SwordSwing's first-person render transform. The
 * practice test fires the attack callback on a target dummy so the client sends a REQUEST_ID
 * packet. It reads the dummy's id and the attempt number from that packet, then answers through
 * Wire.send as the server would. The swing test ticks the client player and checks on which ticks
 * SwordSwing.render reports that it transformed the matrices.
 */
package dev.galbedex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galbedex.PracticeFeedback;
import dev.galbedex.SwordStrike;

import host.Scene;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_634;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** The sword's practice HUD, tooltip and first-person swing. */
class SwordPracticeTest {
    private final Scene scene = new Scene();
    private final class_1799 sword = new class_1799(new class_1829());

    @Test
    void practiceResultAnsweringThePendingRequestShowsItsLabel() {
        scene.hold(sword);
        // The callback gets the client world's copy of the dummy, found by the id of the entity
        // that spawn returned.
        class_1297 dummy = scene.clientWorld.method_8469(scene.spawn(w -> new class_1642(Scene.TARGET_DUMMY, w), 0.5, 64.0, 2.5).method_5628());
        AttackEntityCallback.EVENT.invoker().interact(scene.clientPlayer, scene.clientWorld, class_1268.field_5808, dummy, null);
        class_2540 request = null;
        // Keeps the last REQUEST_ID packet sent, whose buffer is then read in order.
        for (class_634.Packet packet : scene.clientPlayer.field_3944.sent) {
            if (packet.channel().equals(PracticeFeedback.REQUEST_ID)) request = packet.buffer();
        }
        // The request carries the dummy's id first, then the attempt number the answer must echo.
        assertEquals(dummy.method_5628(), request.method_10816());
        int attempt = request.method_10816();

        // An answer to another attempt is not this request's.
        answer(dummy, attempt + 1);
        assertEquals(List.of(), scene.hud().texts);
        answer(dummy, attempt);
        // Only the answer carrying the pending attempt shows its label; the earlier one left the
        // HUD empty.
        assertEquals(List.of("Swipe cut at 0°"), scene.hud().texts);
    }

    private void answer(class_1297 dummy, int attempt) {
        // Laid out as the client reads a result: dummy id and attempt as varints, the outcome as
        // its ordinal byte, then two floats.
        Wire.send(scene, PracticeFeedback.RESULT_ID, buffer -> {
            buffer.method_10804(dummy.method_5628()).method_10804(attempt).writeByte(PracticeFeedback.Outcome.SWIPE.ordinal());
            buffer.writeFloat(1.0F).writeFloat(0.0F);
        });
    }

    @Test
    void swordTooltipGetsTheHintOrWithShiftTheFullLines() {
        assertEquals(List.of("Hold Shift for swipe tips"), tooltip(sword));
        // shiftDown is static, so the finally block resets it to keep other tests from seeing
        // Shift held.
        class_437.shiftDown = true;
        try {
            assertEquals(List.of("Flick the mouse in a quick, straight line as you attack to cut along that line.",
                    "An attack without a clear flick is a normal hit."), tooltip(sword));
            // A plain class_1792 stack gets no lines even with Shift, so the lines are added for
            // the sword only.
            assertEquals(List.of(), tooltip(new class_1799(new class_1792())));
        } finally {
            class_437.shiftDown = false;
        }
    }

    /**
     * Collects what every registered tooltip listener adds for the stack, with a null context, as
     * plain strings.
     */
    private static List<String> tooltip(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, lines);
        return lines.stream().map(class_2561::getString).toList();
    }

    @Test
    void swordSwingTransformsTheMatricesOnlyDuringAMainHandSwing() {
        var player = scene.clientPlayer;
        scene.hold(sword);
        class_4587 matrices = new class_4587();
        SwordSwing.play(player, SwordStrike.OVERHEAD);
        player.method_5773();
        // SwordSwing.play alone, without the hand swing (method_6104), renders nothing and leaves
        // the matrix at identity.
        assertFalse(SwordSwing.render(player, class_1268.field_5808, sword, matrices, class_1306.field_6183, 0.5F));
        assertEquals(new Matrix4f(), matrices.method_23760().method_23761());

        SwordSwing.play(player, SwordStrike.OVERHEAD);
        // method_6104 with the main hand starts the game's swing; with it, the next render
        // transforms the matrices.
        player.method_6104(class_1268.field_5808);
        player.method_5773();
        assertTrue(SwordSwing.render(player, class_1268.field_5808, sword, matrices, class_1306.field_6183, 0.5F));
        assertFalse(new Matrix4f().equals(matrices.method_23760().method_23761()));
        // The tick that ends the swing stops it; the game's progress runs on from 5/6 to 1 until the next.
        for (int tick = 0; tick < 6; tick++) player.method_5773();
        // After 1 + 6 ticks since the swing started render still applies; the 8th tick ends it,
        // and then render is false even at progress 0.
        assertTrue(SwordSwing.render(player, class_1268.field_5808, sword, new class_4587(), class_1306.field_6183, 0.9F));
        player.method_5773();
        assertFalse(SwordSwing.render(player, class_1268.field_5808, sword, new class_4587(), class_1306.field_6183, 0.0F));
    }
}
