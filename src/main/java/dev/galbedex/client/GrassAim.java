/*
 * Decides when the local player's held item lets aiming and sword targeting pass through cuttable
 * grass, and offers a raycast that gives such grass an empty shape so the hit lands on whatever
 * lies behind it. Every test runs on the client and defers to GrassTargets.canCut. A single static
 * Obstruction holds the first grass hit together with the world and target it was recorded for.
 * firstGrass returns that grass only while both still match by identity, so a record left from an
 * older world or target is ignored. remember fills the record and clear empties it.
 */
package dev.galbedex.client;

import dev.galbedex.GrassCut;
import dev.galbedex.GrassTargets;
import dev.galbedex.SwordStrike;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class GrassAim {
    private static Obstruction obstruction;

    private GrassAim() {
    }

    /**
     * The && chain short-circuits, so the null check on field_1724 guards every later call on it.
     * Aiming also requires that the player is the camera entity, that method_7325 is false, that
     * the held item is a blade, and that the aim channel can be sent.
     */
    public static boolean canAim(class_310 client, class_1297 camera) {
        return client.field_1724 != null
                && client.field_1724 == camera
                && !client.field_1724.method_7325()
                && GrassTargets.isBlade(client.field_1724.method_6047())
                && ClientPlayNetworking.canSend(GrassCut.AIM_ID);
    }

    /**
     * Unlike canAim, this does not check the camera entity or method_7325; it needs only a sword
     * in hand and a sendable swing channel.
     */
    public static boolean hidesGrass(class_310 client) {
        return client.field_1724 != null
                && SwordStrike.isSword(client.field_1724.method_6047())
                && ClientPlayNetworking.canSend(GrassCut.SWORD_SWING_ID);
    }

    /**
     * Returns early unless grass hiding applies, the world is loaded and the player is the camera
     * entity.
     */
    public static void refreshSwordTarget(class_310 client) {
        if (!hidesGrass(client) || client.field_1687 == null
                || client.method_1560() != client.field_1724) {
            return;
        }
        // Only a block hit of kind field_1332 on grass that canSkip accepts makes field_1773 redo
        // its target update. A ray that lands elsewhere leaves the current target as it is.
        if (client.field_1765 instanceof class_3965 blockTarget
                && blockTarget.method_17783() == class_239.class_240.field_1332
                && canSkip(client.field_1687, client.field_1724, client.field_1724.method_6047(),
                blockTarget.method_17777())) {
            client.field_1773.method_3190(client.method_1488());
        }
    }

    /**
     * Builds a shape context from the camera entity and reads the block state at pos before
     * delegating, for callers that have only a position.
     */
    public static boolean canSkip(class_1922 world, class_1297 camera, class_1799 blade, class_2338 pos) {
        return canSkip(world, class_3726.method_16195(camera), blade, pos, world.method_8320(pos));
    }

    public static class_3965 raycastThroughGrass(class_1922 world, class_1297 camera, class_1799 blade,
                                                 class_243 start, class_243 end, boolean includeFluids) {
        // Built once, outside the override, so every block the ray visits shares the same context.
        class_3726 shapeContext = class_3726.method_16195(camera);
        class_3959.class_242 fluids = includeFluids
                ? class_3959.class_242.field_1347
                : class_3959.class_242.field_1348;
        // Overrides the per-block shape lookup: cuttable grass gets the empty shape and the ray
        // continues through it, while every other block keeps its normal shape.
        class_3959 context = new class_3959(start, end, class_3959.class_3960.field_17559, fluids, camera) {
            @Override
            public class_265 method_17748(class_2680 state, class_1922 view, class_2338 pos) {
                return canSkip(view, shapeContext, blade, pos, state) ? class_259.method_1073()
                        : super.method_17748(state, view, pos);
            }
        };
        return world.method_17742(context);
    }

    private static boolean canSkip(class_1922 world, class_3726 context, class_1799 blade, class_2338 pos,
                                   class_2680 state) {
        return GrassTargets.canCut(world, pos, state, blade, context);
    }

    /**
     * Replaces any earlier record; only the latest obstruction is kept.
     */
    public static void remember(class_638 world, class_3965 grass, class_239 target) {
        obstruction = new Obstruction(world, grass, target);
    }

    public static void clear() {
        obstruction = null;
    }

    /**
     * Compares with ==, not equals, so a new target object clears the match even if its contents
     * are equal.
     */
    public static @Nullable class_3965 firstGrass(class_310 client) {
        return obstruction != null
                && obstruction.world() == client.field_1687
                && obstruction.target() == client.field_1765
                ? obstruction.grass() : null;
    }

    @Environment(EnvType.CLIENT)
    private record Obstruction(class_638 world, class_3965 grass, class_239 target) {
    }
}
