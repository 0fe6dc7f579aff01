/*
 * Replaces the local player's main-hand swing pose with a directional one for a single vanilla
 * swing. play or playSwipe stores one Swing holding the player, the held item and horizontal and
 * vertical weights. The hand renderer calls render each frame; it binds the Swing to the swing
 * already running when it was made or to the one starting the next tick, and poses the arm only
 * during that swing. A newer swing, an item change or the end of the swing clears the Swing.
 */
package dev.galbedex.client;

import dev.galbedex.SwordStrike;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays a directional main-hand sword swing for the local player, bound to the
 * vanilla swing that started with it.
 */
@Environment(EnvType.CLIENT)
public final class SwordSwing {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    private static final boolean TRACE = Boolean.getBoolean("arc_slice.log_fragments");
    private static final float PI = (float) Math.PI;
    private static final int NO_CLOCK = Integer.MIN_VALUE;
    private static Swing active;

    private SwordSwing() {
    }

    public static void play(class_746 player, SwordStrike strike) {
        // A horizontal strike stores no Swing, leaving the vanilla swing in place.
        active = strike == SwordStrike.HORIZONTAL ? null : new Swing(player, player.method_6047().method_7909(), strike.name(),
            strike.horizontal(), strike.vertical());
    }

    public static void playSwipe(class_746 player, class_243 direction) {
        active = new Swing(player, player.method_6047().method_7909(), "SWIPE", direction.field_1352, direction.field_1351);
    }

    public static void clear() {
        active = null;
    }

    public static boolean render(class_742 entity, class_1268 hand, class_1799 stack,
                                 class_4587 matrices, class_1306 renderedArm, float equipProgress) {
        Swing swing = active;
        // Other entities, the off hand or no stored Swing return false, leaving the default pose.
        if (swing == null || entity != swing.player || hand != class_1268.field_5808) return false;
        if (!entity.method_6047().method_31574(swing.item)) { clear(); return false; }
        int elapsed = entity.field_6012 - swing.startAge;
        int swingTick = entity.field_6279;
        if (!entity.field_6252 || entity.field_6266 != class_1268.field_5808) {
            // The bound swing's last tick stops it while its progress still runs on to 1.
            if (!entity.field_6252 && swing.clockStart != NO_CLOCK && stack.method_31574(swing.item)
                    && equipProgress > 0 && equipProgress < 1) {
                apply(matrices, renderedArm, equipProgress, swing.horizontal, swing.vertical);
                return true;
            }
            // No main-hand swing is running; drop the animation once it has had a tick to start.
            if (elapsed > 0) clear();
            return false;
        }
        // Tick offset from the Swing's creation at which the running swing began: a swing started
        // the tick after creation gives elapsed 1 minus swing tick 0, so 1; one already at tick 2
        // at creation gives -2 and stays -2 as both counts advance.
        int swingStart = elapsed - swingTick;
        // Any other start means a newer swing replaced the bound one, so the animation ends.
        if (!swing.bindClock(swingStart)) { clear(); return false; }
        // Another item in the drawn stack or progress outside the open range 0 to 1 skips posing
        // this frame without clearing.
        if (!stack.method_31574(swing.item) || swingTick < 0 || equipProgress <= 0 || equipProgress >= 1) return false;
        apply(matrices, renderedArm, equipProgress, swing.horizontal, swing.vertical);
        if (TRACE && !swing.reported) { swing.reported = true; LOGGER.info("Arc Slice sword animation style={}", swing.style); }
        return true;
    }

    private static void apply(class_4587 matrices, class_1306 arm, float progress, double horizontal, double vertical) {
        // Side is 1 for one arm and -1 for the other, mirroring sideways offsets and rotations.
        float side = arm == class_1306.field_6183 ? 1 : -1;
        float root = class_3532.method_15355(progress);
        float reach = class_3532.method_15374(PI * progress);
        // reach is a sine bump peaking at half progress for the thrust every strike shares;
        // traverse is the signed sweep, scaled by the strike's horizontal and vertical weights.
        float traverse = traverse(progress);
        float across = (float) horizontal * traverse;
        float height = (float) vertical * traverse;
        matrices.method_46416(0.4F * side * class_3532.method_15374(PI * root), -0.2F * class_3532.method_15374(PI * 2 * root), 0.2F * reach);
        matrices.method_46416(0.82F * across - 0.4F * side * reach, 0.76F * height + 0.16F * reach, -0.25F * reach);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-19 * side * reach + 24 * across));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-19 * reach - 58 * height));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(69 * across - 14 * side * reach));
    }

    /**
     * Three smoothstepped spans: 0 to -0.42 by 16% progress as a wind-up, then to 0.55 by 54%,
     * then back to 0 at the end; at 0.35 the middle span is half done, giving 0.065.
     */
    private static float traverse(float time) {
        if (time < 0.16F) return class_3532.method_16439(smooth(time / 0.16F), 0, -0.42F);
        if (time < 0.54F) return class_3532.method_16439(smooth((time - 0.16F) / 0.38F), -0.42F, 0.55F);
        return class_3532.method_16439(smooth((time - 0.54F) / 0.46F), 0.55F, 0);
    }

    /**
     * Smoothstep, 3v² minus 2v³: 0 and 1 map to themselves and 0.25 gives 0.15625, easing both
     * ends.
     */
    private static float smooth(float value) {
        return value * value * (3 - 2 * value);
    }

    @Environment(EnvType.CLIENT)
    private static final class Swing {
        private final class_746 player;
        private final class_1792 item;
        private final String style;
        private final double horizontal;
        private final double vertical;
        private final int startAge;
        private final int previousStart;
        private int clockStart = NO_CLOCK;
        private boolean reported;

        private Swing(class_746 player, class_1792 item, String style, double horizontal, double vertical) {
            this.player = player;
            this.item = item;
            this.style = style;
            this.horizontal = horizontal;
            this.vertical = vertical;
            this.startAge = player.field_6012;
            // Start offset of a main-hand swing already running at creation, as minus its current
            // tick, so render can bind to it.
            this.previousStart = player.field_6252 && player.field_6266 == class_1268.field_5808
                ? -player.field_6279 : NO_CLOCK;
        }

        /**
         * Binds once, to a start one tick after creation or to the swing already running, then
         * accepts only that same start.
         */
        private boolean bindClock(int start) {
            if (clockStart == NO_CLOCK && (start == 1 || start == previousStart)) clockStart = start;
            return clockStart == start;
        }
    }
}
