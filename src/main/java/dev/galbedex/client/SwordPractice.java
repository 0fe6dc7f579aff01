/*
 * Shows a short HUD note on the local player's strikes against practice dummies, either from local
 * data at once or after the server answers a request. attacked starts each attempt: without the
 * request channel it fills the note straight away, otherwise it stores a Pending keyed by target
 * and attempt id and sends both ids. The receiver hands the reply to confirmed on the client
 * thread, which turns a matching Pending into Feedback. render runs every frame, drops stale or
 * timed-out state and draws the panel. All state is static and shared by these calls, and clear
 * resets it.
 */
package dev.galbedex.client;

import dev.galbedex.GrassTargets;
import dev.galbedex.PracticeFeedback;
import dev.galbedex.SliceEffect;
import dev.galbedex.SwordStrike;
import dev.galbedex.compat.SlashBladeItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
final class SwordPractice {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    /**
     * Read once at class load from the JVM system property arc_slice.log_fragments; when true,
     * results and HUD mode changes are logged at info level.
     */
    private static final boolean TRACE = Boolean.getBoolean("arc_slice.log_fragments");
    private static final String PREFIX = "hud.arc_slice.practice.";
    /**
     * Lifetimes of a HUD note and of an unanswered request, in player age ticks counted from when
     * each is made.
     */
    private static final int FEEDBACK_TICKS = 22;
    private static final int REQUEST_TICKS = 40;
    private static final int PANEL = 0xdc161a21;
    private static final int INK = 0xfff5f4ef;
    private static final int SWIPE = 0xff91e6cd;
    private static Feedback feedback;
    private static Pending pending;
    /**
     * Sent with each request so that a late reply to an earlier attempt cannot match the current
     * one.
     */
    private static int nextAttempt;
    private static String lastMode;

    private SwordPractice() {
    }

    static void register() {
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> render(drawContext));
        // Packets arrive off the client thread, so only parsing happens here and the rest is
        // queued through client.execute.
        ClientPlayNetworking.registerGlobalReceiver(PracticeFeedback.RESULT_ID, (client, handler, buffer, sender) -> {
            try {
                PracticeFeedback result = PracticeFeedback.read(buffer);
                client.execute(() -> {
                    // Skips the reply if the connection changed between arrival and execution, so
                    // a reply from an earlier session is never applied.
                    if (client.method_1562() == handler) {
                        confirmed(client, result);
                    }
                });
            } catch (RuntimeException invalidPacket) {
                // A payload that fails to parse is logged at debug level and dropped instead of
                // escaping the receiver.
                LOGGER.debug("Arc Slice ignored unreadable practice feedback", invalidPacket);
            }
        });
    }

    /**
     * True for swords other than SlashBlade items, which canPractice also turns away.
     */
    static boolean supports(class_1799 stack) {
        return SwordStrike.isSword(stack) && !(stack.method_7909() instanceof SlashBladeItem);
    }

    static void attacked(class_746 player, class_1297 target, class_243 swipe, SwordStrike normal,
                         SwipeGesture.Failure failure) {
        // Cleared before the checks, so an attack that fails them still wipes any earlier note or
        // request.
        feedback = null;
        pending = null;
        if (!canPractice(class_310.method_1551()) || !target.method_5805() || !PracticeFeedback.isDummy(target)) return;
        class_1792 blade = player.method_6047().method_7909();
        // Without the request channel the local guess is shown: the swipe direction if one was
        // read, else the strike's horizontal and vertical parts, or a zero vector (no arrow) when
        // there is no strike.
        if (!ClientPlayNetworking.canSend(PracticeFeedback.REQUEST_ID)) {
            if (swipe != null) showSwipe(player, blade, swipe);
            else show(player, blade, normal == null ? class_243.field_1353 : new class_243(normal.horizontal(), normal.vertical(), 0), "normal",
                    class_2561.method_43471(PREFIX + normalKey(failure)));
            return;
        }
        int attempt = nextAttempt;
        // The mask keeps ids non-negative: after Integer.MAX_VALUE the next id is 0, not
        // Integer.MIN_VALUE.
        nextAttempt = (nextAttempt + 1) & Integer.MAX_VALUE;
        // Expires 40 ticks after the attack and is tied to the held item; localSwipe records
        // whether the client read a swipe, which later picks the fallback label.
        pending = new Pending(target.method_5628(), attempt, player.field_6012 + REQUEST_TICKS, blade, failure, swipe != null);
        class_2540 buffer = PacketByteBufs.create();
        buffer.method_10804(target.method_5628());
        buffer.method_10804(attempt);
        ClientPlayNetworking.send(PracticeFeedback.REQUEST_ID, buffer);
    }

    static void departed(class_310 client, class_1297 target) {
        if (!canPractice(client) || !PracticeFeedback.isDummy(target)) return;
        pending = null;
        status(client.field_1724, "departed");
    }

    /**
     * Applies a reply only if it names the pending target and attempt, practice is still possible,
     * the request has not expired and the same item is held; any other reply leaves the request
     * waiting.
     */
    private static void confirmed(class_310 client, PracticeFeedback result) {
        Pending attempt = pending;
        if (attempt == null || result.targetId() != attempt.targetId() || result.attemptId() != attempt.attemptId()
                || !canPractice(client)) return;
        class_746 player = client.field_1724;
        if (player.field_6012 >= attempt.expiresAt() || !player.method_6047().method_31574(attempt.blade())) return;
        // Cleared before showing, so a duplicate reply finds nothing to match.
        pending = null;
        if (TRACE) LOGGER.info("Arc Slice practice result target={} attempt={} outcome={}",
                result.targetId(), result.attemptId(), result.outcome());
        switch (result.outcome()) {
            case SWIPE -> showSwipe(player, attempt.blade(), result.direction());
            case NORMAL -> show(player, attempt.blade(), result.direction(), "normal",
                    class_2561.method_43471(PREFIX + (attempt.localSwipe() ? "fallback" : normalKey(attempt.failure()))));
            case MISS -> status(player, "miss");
        }
    }

    /**
     * NONE and NO_MOTION share the plain normal label; the other failures each have their own key
     * suffix.
     */
    private static String normalKey(SwipeGesture.Failure failure) {
        return switch (failure) {
            case TOO_SHORT -> "short";
            case TOO_SLOW -> "slow";
            case IRREGULAR -> "unclear";
            case NONE, NO_MOTION -> "normal";
        };
    }

    private static void showSwipe(class_746 player, class_1792 blade, class_243 direction) {
        // Whole degrees from y over x, folded into 0 to 359: direction (0, 1) gives 90, and (0,
        // -1) gives -90, folded to 270.
        int angle = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(direction.field_1351, direction.field_1352))), 360);
        show(player, blade, direction, "swipe", class_2561.method_43469(PREFIX + "swipe", angle));
    }

    /**
     * A text-only note with a zero direction, so no arrow is drawn; mode is both the key suffix
     * and the traced mode.
     */
    private static void status(class_746 player, String mode) {
        show(player, player.method_6047().method_7909(), class_243.field_1353, mode, class_2561.method_43471(PREFIX + mode));
    }

    private static void show(class_746 player, class_1792 blade, class_243 direction, String mode, class_2561 label) {
        feedback = new Feedback(player.field_6012 + FEEDBACK_TICKS, blade, direction, mode, label);
        if (TRACE) LOGGER.info("Arc Slice practice HUD label={}", label.getString());
    }

    static void clear() {
        feedback = null;
        pending = null;
        lastMode = null;
    }

    /**
     * True only with a living, non-spectator player as the camera entity, a world, the client view
     * checks below passing, a blade in the main hand that is not a SlashBlade item, and at least
     * one listed channel open.
     */
    private static boolean canPractice(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null || client.field_1755 != null || client.field_1690.field_1842
                || !client.field_1690.method_31044().method_31034() || client.method_1560() != player
                || !player.method_5805() || player.method_7325()) return false;
        class_1799 stack = player.method_6047();
        if (!GrassTargets.isBlade(stack) || stack.method_7909() instanceof SlashBladeItem) return false;
        boolean sword = SwordStrike.isSword(stack);
        // Practice needs the server to accept the practice request or one of the swipe trajectory channels.
        return ClientPlayNetworking.canSend(PracticeFeedback.REQUEST_ID)
                || ClientPlayNetworking.canSend(sword ? SliceEffect.SWIPE_TRAJECTORY_ID : SliceEffect.AXE_SWIPE_TRAJECTORY_ID)
                || ClientPlayNetworking.canSend(sword ? SliceEffect.EXACT_SWIPE_TRAJECTORY_ID : SliceEffect.EXACT_AXE_SWIPE_TRAJECTORY_ID);
    }

    private static void render(class_332 drawContext) {
        class_310 client = class_310.method_1551();
        // Leaving practice conditions discards note and request, so nothing reappears when they
        // return.
        if (!canPractice(client)) { feedback = null; pending = null; trace("hidden"); return; }
        class_746 player = client.field_1724;
        // Drop a pending request once the blade changes, and report it when it times out.
        if (pending != null && !player.method_6047().method_31574(pending.blade())) pending = null;
        // A request unanswered after 40 ticks becomes the unconfirmed note, replacing any note
        // showing.
        if (pending != null && player.field_6012 >= pending.expiresAt()) { pending = null; status(player, "unconfirmed"); }
        if (feedback != null && (player.field_6012 >= feedback.expiresAt() || !player.method_6047().method_31574(feedback.blade()))) feedback = null;
        Feedback shown = feedback;
        if (shown == null) { trace("hidden"); return; }
        class_2561 label = shown.label();
        int textWidth = client.field_1772.method_27525(label);
        // A direction whose squared length is at most 1e-5 counts as none, and the arrow slot is
        // left out.
        boolean hasDirection = shown.direction().method_1027() > 1.0e-5;
        int iconWidth = hasDirection ? 20 : 0;
        // Text plus a 20 pixel arrow slot plus 6 pixels of padding per side: 80 pixels of text
        // with an arrow gives 112, centred at x 144 on a 400 pixel wide screen.
        int width = textWidth + iconWidth + 12;
        int x = (drawContext.method_51421() - width) / 2;
        // The text line sits 27 pixels above the vertical middle; the panel reaches 3 pixels above
        // it and 12 below its top.
        int y = drawContext.method_51443() / 2 - 27;
        drawContext.method_25294(x, y - 3, x + width, y + 12, PANEL);
        if (hasDirection) drawDirection(drawContext, x + 13, y + 4, shown);
        drawContext.method_27535(client.field_1772, label, x + 6 + iconWidth, y, INK);
        trace(shown.mode());
    }

    private static void drawDirection(class_332 drawContext, int originX, int originY, Feedback shown) {
        int color = shown.mode().equals("swipe") ? SWIPE : INK;
        class_4587 stack = drawContext.method_51448();
        // Pushed and popped so the translation and rotation do not carry into later HUD drawing.
        stack.method_22903();
        stack.method_46416(originX, originY, 0.0F);
        // The y component is negated because GUI y grows downward, so an upward direction points
        // the arrow up the screen.
        stack.method_22907(class_7833.field_40718.rotation((float) Math.atan2(-shown.direction().field_1351, shown.direction().field_1352)));
        drawContext.method_25294(-6, -1, 6, 1, color);
        // Pairs of 2 by 1 pixels mirrored about the shaft form the head at the positive end: tip 1
        // covers x 4 to 6 next to the shaft, tip 3 covers x 2 to 4 further out, so the head widens
        // backwards.
        for (int tip = 1; tip <= 3; tip++) {
            drawContext.method_25294(5 - tip, -(tip + 1), 7 - tip, -tip, color);
            drawContext.method_25294(5 - tip, tip, 7 - tip, tip + 1, color);
        }
        stack.method_22909();
    }

    /**
     * Logs a mode only when it differs from the last one logged, so per-frame calls do not flood
     * the log.
     */
    private static void trace(String mode) {
        if (TRACE && !mode.equals(lastMode)) {
            LOGGER.info("Arc Slice practice HUD mode={}", mode);
            lastMode = mode;
        }
    }

    /**
     * A note drawn until expiresAt, kept only while blade is still the held item.
     */
    @Environment(EnvType.CLIENT)
    private record Feedback(int expiresAt, class_1792 blade, class_243 direction, String mode, class_2561 label) {}

    /**
     * An outstanding request; failure and localSwipe choose the label if the server answers with a
     * normal hit.
     */
    @Environment(EnvType.CLIENT)
    private record Pending(int targetId, int attemptId, int expiresAt, class_1792 blade,
                           SwipeGesture.Failure failure, boolean localSwipe) {}
}
