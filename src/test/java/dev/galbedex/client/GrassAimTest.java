/*
 * Drives the client's pick pass (field_1773.method_3190) in a Scene with one grass block at (0,
 * 64, 1) ahead of the player, then checks field_1765, field_1692 and GrassAim.firstGrass, and what
 * a later attack, click, pick or use acts on. The constructor places the grass and sets the view
 * before every test. Each test then chooses the held stack and whether a zombie stands behind the
 * grass before calling pick. The pick's outcome is left on scene.client, and the attack and use
 * calls that follow read it from there.
 */
package dev.galbedex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Scene;

import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

import org.junit.jupiter.api.Test;

/** The crosshair update with LocalPlayerPickMixin's handlers, with short grass between the player and a zombie. */
class GrassAimTest {
    private final Scene scene = new Scene();
    private final class_2338 grass = new class_2338(0, 64, 1);

    GrassAimTest() {
        scene.setBlock(grass, class_2246.field_10479.method_9564());
        scene.look(0.0F, 40.0F);
    }

    @Test
    void bladeAimsThroughGrassAtTheZombieBehind() {
        scene.hold(new class_1799(new class_1829()));
        class_1642 zombie = scene.spawn(class_1642::new, 0.5, 64.0, 2.0);
        // The assertions use the client world's entity with the zombie's id, because the hit is
        // checked by identity and must be that object, not the one spawn returned.
        var copy = scene.clientWorld.method_8469(zombie.method_5628());
        pick();
        assertTrue(scene.client.field_1765 instanceof class_3966 hit && hit.method_17782() == copy);
        assertSame(copy, scene.client.field_1692);
        // The target is the zombie, yet firstGrass still reports the grass block the pick passed
        // through.
        assertEquals(grass, GrassAim.firstGrass(scene.client).method_17777());

        scene.pressAttack();
        // method_6032 below method_6063 after pressAttack shows the attack went through the grass
        // to the zombie.
        assertTrue(zombie.method_6032() < zombie.method_6063(), "the attack through the grass hits the zombie");
    }

    @Test
    void anAttackThatCanNoLongerAimThroughTheGrassBreaksItAndSparesTheZombie() {
        scene.hold(new class_1799(new class_1829()));
        class_1642 zombie = scene.spawn(class_1642::new, 0.5, 64.0, 2.0);
        pick();
        scene.hold(class_1799.field_8037); // the blade is put away before the attack
        // The click comes after the hand is emptied, so it must break the grass (method_26215
        // true) and leave the zombie's method_6032 equal to method_6063.
        scene.click();
        assertTrue(scene.world.method_8320(grass).method_26215());
        assertEquals(zombie.method_6063(), zombie.method_6032());
    }

    @Test
    void pickAndUseThroughGrassActOnTheGrassThenTheCrosshairIsBackOnTheZombie() {
        scene.hold(new class_1799(new class_1829()));
        scene.spawn(class_1642::new, 0.5, 64.0, 2.0);
        pick();
        // Kept so the test can check that pick and use leave this same target object in place
        // afterwards.
        class_239 target = scene.client.field_1765;
        scene.client.method_1583();
        scene.client.method_1511();
        // Both calls acted on the grass: usedOn is a block hit on it, and the main hand now holds
        // the grass block's item (method_8389).
        assertEquals(grass, ((class_3965) scene.client.usedOn).method_17777());
        assertSame(class_2246.field_10479.method_8389(), scene.clientPlayer.method_6047().method_7909());
        assertSame(target, scene.client.field_1765);
        assertTrue(scene.client.field_1692 != null);
    }

    @Test
    void grassStaysTheTargetWithNothingBehindItOrWithoutABlade() {
        scene.hold(new class_1799(new class_1829()));
        pick();
        assertGrassTargeted();

        // With the hand emptied, even a zombie behind the grass leaves the grass as the target.
        scene.hold(class_1799.field_8037);
        scene.spawn(class_1642::new, 0.5, 64.0, 2.0);
        pick();
        assertGrassTargeted();
    }

    @Test
    void aZombieBeforeTheGrassButOutOfReachLeavesTheMiss() {
        scene.hold(new class_1799(new class_1829()));
        scene.setBlock(new class_2338(0, 64, 4), class_2246.field_10479.method_9564());
        scene.look(0.0F, 20.0F);
        // The zombie at z 3.8 is before the grass at z 4, but the result must be a miss
        // (field_1333), neither the zombie nor the grass.
        scene.spawn(class_1642::new, 0.5, 64.0, 3.8);
        pick();
        assertEquals(class_239.class_240.field_1333, scene.client.field_1765.method_17783());
    }

    private void pick() {
        scene.client.field_1773.method_3190(1.0F);
    }

    /**
     * A block hit (field_1332) on the grass, nothing in field_1692 and no grass recorded by
     * GrassAim.
     */
    private void assertGrassTargeted() {
        assertTrue(scene.client.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(grass));
        assertNull(scene.client.field_1692);
        assertNull(GrassAim.firstGrass(scene.client));
    }
}
