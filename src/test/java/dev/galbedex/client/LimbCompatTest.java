/*
 * Checks how FightingProMaxFinisher.deferBreak holds a limb break around a slice. The break's
 * apply action and its notice are passed as callbacks, so the applied counter and
 * LimbNotices.SHOWN record whether and when each ran. Both tests share a zombie spawned at
 * construction. The first also sends a finisher effect through Wire and advances ticks and a
 * frame; the second only ticks.
 */
package dev.galbedex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.arcslicelimbs.hud.LimbNotices;
import dev.arcslicelimbs.net.LimbPacket;
import dev.galbedex.client.compat.LegacyLimbNotice;

import host.Scene;

import java.util.List;

import net.minecraft.class_1642;

import org.junit.jupiter.api.Test;

/** Fighting pro max limb breaks around a slice, and the companion's notice reached by reflection. */
class LimbCompatTest {
    private final Scene scene = new Scene();
    private final class_1642 zombie = scene.spawn(class_1642::new, 0.5, 64.0, 2.5);
    private int applied;

    @Test
    void breakIsHeldWhileASliceIsExpectedAndOnlyItsNoticeShowsOnceSliced() {
        // SHOWN is static, so it is cleared to keep notices from other tests out of the
        // comparisons.
        LimbNotices.SHOWN.clear();
        LimbPacket arm = new LimbPacket(zombie.method_5628(), zombie.method_5667(), List.of("left_arm"), "left_arm", true);
        Runnable notice = () -> LegacyLimbNotice.show(arm);
        // A true result means deferBreak took the break over; applied stays 0 for the rest of this
        // test.
        assertTrue(FightingProMaxFinisher.deferBreak(arm, () -> applied++, notice));
        Wire.finisher(scene, zombie, 1.0, true);
        // Past the break's wait, but the slice is still expected.
        for (int tick = 0; tick < 4; tick++) scene.tick();
        assertEquals(0, applied);
        assertEquals(List.of(), LimbNotices.SHOWN);

        // The frame starts the finisher, and only then is the held break's notice shown, exactly
        // once.
        scene.frame();
        assertTrue(GalbeDexClient.hasFinisher(zombie.method_5628(), zombie.method_5667()));
        assertEquals(List.of(arm), LimbNotices.SHOWN);
        // The same break again while the finisher runs: taken over, and its notice not repeated.
        assertTrue(FightingProMaxFinisher.deferBreak(arm, () -> applied++, notice));
        assertEquals(List.of(arm), LimbNotices.SHOWN);
        assertEquals(0, applied);
    }

    @Test
    void breakWithNoSliceComingIsAppliedAfterItsWait() {
        LimbPacket leg = new LimbPacket(zombie.method_5628(), zombie.method_5667(), List.of(), "right_leg", false);
        int[] notices = {0};
        // With no slice expected, the break waits through one tick and is applied on the second,
        // and its notice callback is never called.
        assertTrue(FightingProMaxFinisher.deferBreak(leg, () -> applied++, () -> notices[0]++));
        scene.tick();
        assertEquals(0, applied);
        scene.tick();
        assertEquals(1, applied);
        assertEquals(0, notices[0]);
    }
}
