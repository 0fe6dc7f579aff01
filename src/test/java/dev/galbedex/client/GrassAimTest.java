package dev.galbedex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Scene;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

/** The crosshair update as LocalPlayerPickMixin changes it, with short grass between the player and a zombie. */
class GrassAimTest {
    private final Scene scene = new Scene();
    private final Aiming player = new Aiming(scene);
    private final class_2338 grass = new class_2338(0, 64, 1);

    GrassAimTest() {
        scene.setBlock(grass, class_2246.field_10479.method_9564());
    }

    @Test
    void bladeAimsThroughGrassAtTheZombieBehind() {
        player.method_6122(class_1268.field_5808, new class_1799(new class_1829()));
        var zombie = scene.clientWorld.method_8469(scene.spawn(class_1642::new, 0.5, 64.0, 2.0).method_5628());
        player.pick();
        assertTrue(scene.client.field_1765 instanceof class_3966 hit && hit.method_17782() == zombie);
        assertSame(zombie, scene.client.field_1692);
        assertEquals(grass, GrassAim.firstGrass(scene.client).method_17777());
    }

    @Test
    void grassStaysTheTargetWithNothingBehindItOrWithoutABlade() {
        player.method_6122(class_1268.field_5808, new class_1799(new class_1829()));
        player.pick();
        assertGrassTargeted();

        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        scene.spawn(class_1642::new, 0.5, 64.0, 2.0);
        player.pick();
        assertGrassTargeted();
    }

    private void assertGrassTargeted() {
        assertTrue(scene.client.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().equals(grass));
        assertNull(scene.client.field_1692);
        assertNull(GrassAim.firstGrass(scene.client));
    }

    /** The client player, looking down at the grass, with the mixin's wrap around its raycast. */
    static final class Aiming extends class_746 {
        private class_3965 firstGrass;
        private double blockRange;

        Aiming(Scene scene) {
            super(scene.clientWorld);
            field_3944 = scene.clientPlayer.field_3944;
            method_5838(scene.clientPlayer.method_5628());
            scene.clientWorld.method_8649(this);
            scene.client.field_1724 = this;
            method_5814(0.5, 64.0, 0.5);
            method_36457(40.0F);
        }

        @Override
        public class_239 method_5745(double range, float delta, boolean fluids) {
            class_310 client = class_310.method_1551();
            class_239 first = super.method_5745(range, delta, fluids);
            if (!(first instanceof class_3965 hit) || first.method_17783() != class_239.class_240.field_1332
                    || !GrassAim.canAim(client, this)
                    || !GrassAim.canSkip(method_37908(), this, method_6047(), hit.method_17777())) {
                return first;
            }
            firstGrass = hit;
            blockRange = range;
            class_243 eye = method_5836(delta);
            return GrassAim.raycastThroughGrass(method_37908(), this, method_6047(), eye,
                    eye.method_1019(method_5828(delta).method_1021(range)), fluids);
        }

        /** The game renderer's crosshair update, then the mixin's RETURN hook. */
        void pick() {
            firstGrass = null;
            class_310 client = class_310.method_1551();
            client.field_1773.method_3190(1.0F);
            GrassAim.clear();
            if (firstGrass == null) return;
            double blockDsq = method_5836(1.0F).method_1025(firstGrass.method_17784());
            if (client.field_1765 instanceof class_3966 entityHit) {
                if (method_5836(1.0F).method_1025(entityHit.method_17784()) < blockDsq) return;
                if (entityHit.method_17782() instanceof class_1309) {
                    GrassAim.remember(client.field_1687, firstGrass, entityHit);
                    return;
                }
            }
            client.field_1692 = null;
            client.field_1765 = blockDsq <= blockRange * blockRange ? firstGrass
                    : class_3965.method_17778(firstGrass.method_17784(), firstGrass.method_17780(), firstGrass.method_17777());
        }
    }
}
