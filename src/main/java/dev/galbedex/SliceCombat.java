/*
 * Server-side handling of direct melee hits and blade hits. It turns each connected strike into a
 * cut plane, then sends slash marks, wound hits or slice effects to the attacker, the target and
 * every player tracking it. Clients may send short-lived motion hints, which register stores in
 * HINTS, while an end-of-tick sampler fills a LookHistory per player. attack and slashBladeDamage
 * consume both through meleeInput, and strike uses the result to choose a tangent and a normal.
 * Damage comes from a caller-supplied BooleanSupplier, and applyDamage measures the health and
 * absorption that were actually lost. Cuts that damage a target without killing it are kept in
 * CUTS, so that a later killing hit can rebuild several planes at once.
 */
package dev.galbedex;

import dev.galbedex.compat.SlashBladeCutSource;
import dev.galbedex.compat.SlashBladeItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SliceCombat {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    /**
     * Read once from the JVM system property of that name; when it is true, most steps below log
     * their inputs and results at info level.
     */
    private static final boolean LOG_FRAGMENTS = Boolean.getBoolean("arc_slice.log_fragments");
    /**
     * Items carrying this tag are treated as axes by Weapon.of, in addition to class_1743 items.
     */
    private static final class_6862<class_1792> AXES = class_6862.method_40092(class_7924.field_41197,
            new class_2960("arc_slice", "axes"));
    /**
     * Look steps older than this, measured against the newest step, are pruned, so consume weighs
     * steps aged 0 to 5 ticks.
     */
    private static final int LOOK_TICKS = 5;
    /**
     * MotionHint.matches accepts a hint only when the attack lands at most this many ticks after
     * the hint was stored.
     */
    private static final int HINT_TICKS = 2;
    /**
     * Bounds both the deltas accepted from clients and the accumulated motion returned by consume.
     */
    private static final float MAX_VIEW_DELTA = 110.0F;
    /**
     * cos(110°) is about -0.342, so a client aim matches the server aim unless the two directions
     * are more than 110 degrees apart.
     */
    private static final double MATCHED_AIM_COSINE = Math.cos(Math.toRadians(110.0));
    /**
     * cos(8°) is about 0.990; matchesPlane treats two planes as parallel, or antiparallel, within
     * that angle.
     */
    private static final double PARALLEL_COSINE = Math.cos(Math.toRadians(8.0));
    /**
     * Weak keys let an entity that is no longer referenced elsewhere drop out of the map. Each
     * deque holds newest cuts first and is capped at eight by showBladeHit.
     */
    private static final Map<class_1309, Deque<PastCut>> CUTS = new WeakHashMap<>();
    private static final Map<class_3222, LookHistory> LOOK = new WeakHashMap<>();
    private static final Map<class_3222, MotionHint> HINTS = new WeakHashMap<>();

    private SliceCombat() {
    }

    /**
     * Registers the practice feedback first, then five receivers: the base trajectory channel
     * accepts free motion for any weapon, and each swipe channel is tied to one weapon. Finally it
     * hooks the tick, disconnect and stop events that maintain the three maps.
     */
    static void register() {
        PracticeFeedback.register();
        registerTrajectory(SliceEffect.TRAJECTORY_ID, null);
        registerTrajectory(SliceEffect.SWIPE_TRAJECTORY_ID, Weapon.SWORD);
        registerTrajectory(SliceEffect.AXE_SWIPE_TRAJECTORY_ID, Weapon.AXE);
        registerExactSwipe(SliceEffect.EXACT_SWIPE_TRAJECTORY_ID, Weapon.SWORD);
        registerExactSwipe(SliceEffect.EXACT_AXE_SWIPE_TRAJECTORY_ID, Weapon.AXE);
        // Sampling every player at the end of each tick keeps the stored yaw and pitch one tick
        // old, so each recorded step is a per-tick turn.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                lookHistory(player).sample(player, server.method_3780());
            }
        });
        // Drops the disconnecting player's look history and pending hint immediately, instead of
        // waiting for the weak key to clear.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            LOOK.remove(handler.field_14140);
            HINTS.remove(handler.field_14140);
        });
        // CUTS is cleared only here as a whole; between stops, entries leave it on a kill or when
        // their key is collected.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            CUTS.clear();
            LOOK.clear();
            HINTS.clear();
        });
    }

    /**
     * Payload layout: varint target id, two floats for horizontal and vertical, then an optional
     * aim pair of two floats. A null swipeWeapon marks the base channel, which stores the pair as
     * view motion in degrees rather than as a swipe direction.
     */
    private static void registerTrajectory(class_2960 channel, Weapon swipeWeapon) {
        boolean explicitSwipe = swipeWeapon != null;
        ServerPlayNetworking.registerGlobalReceiver(channel, (server, player, handler, buffer, responseSender) -> {
            // A varint takes 1 to 5 bytes, so the minimum is 1+4+4 = 9 bytes without aim, or 17
            // once the 8-byte aim is required, and the maximum is 5+4+4+8 = 21 bytes.
            if (buffer.readableBytes() < (explicitSwipe ? 17 : 9) || buffer.readableBytes() > 21) return;
            int targetId;
            float horizontal;
            float vertical;
            ViewAim aim;
            try {
                targetId = buffer.method_10816();
                horizontal = buffer.readFloat();
                vertical = buffer.readFloat();
                // The aim is read only when exactly 8 bytes remain. Any other remainder, for
                // example 3 bytes, stays unread and fails the isReadable check below.
                aim = buffer.readableBytes() == 8
                        ? new ViewAim(buffer.readFloat(), buffer.readFloat())
                        : null;
            } catch (RuntimeException invalidPayload) {
                return;
            }
            if (buffer.isReadable() || targetId < 0 || !Float.isFinite(horizontal) || !Float.isFinite(vertical)
                    || Math.abs(horizontal) > MAX_VIEW_DELTA || Math.abs(vertical) > MAX_VIEW_DELTA
                    || aim != null && !aim.isValid()) return;
            double length = Math.hypot(horizontal, vertical);
            // Swipe channels need an aim and a unit direction within 0.01. For example, (0.6, 0.8)
            // has length 1.0 and passes, while (0.5, 0.5) has length 0.707 and is dropped.
            if (explicitSwipe && (aim == null || Math.abs(length - 1.0) > 0.01)) return;
            ViewMotion motion = explicitSwipe ? null : new ViewMotion(horizontal, vertical);
            class_243 swipe = explicitSwipe ? new class_243(horizontal, vertical, 0.0) : null;
            // The store runs on the server thread through execute, and the tick is stamped on
            // arrival. A newer hint replaces any pending one for the same player.
            server.execute(() -> HINTS.put(player, new MotionHint(targetId, server.method_3780(),
                    player.method_37908().method_27983(), motion, aim, swipe, swipeWeapon, null)));
        });
    }

    /**
     * Payload layout: varint target id, two doubles for the swipe direction, then contact aim and
     * camera aim as two floats each. That gives 1+8+8+16 = 33 to 5+8+8+16 = 37 bytes.
     */
    private static void registerExactSwipe(class_2960 channel, Weapon weapon) {
        ServerPlayNetworking.registerGlobalReceiver(channel, (server, player, handler, buffer, responseSender) -> {
            if (buffer.readableBytes() < 33 || buffer.readableBytes() > 37) return;
            int targetId;
            double horizontal;
            double vertical;
            ViewAim contact;
            ViewAim camera;
            try {
                targetId = buffer.method_10816();
                horizontal = buffer.readDouble();
                vertical = buffer.readDouble();
                contact = new ViewAim(buffer.readFloat(), buffer.readFloat());
                camera = new ViewAim(buffer.readFloat(), buffer.readFloat());
            } catch (RuntimeException invalidPayload) {
                return;
            }
            double length = Math.hypot(horizontal, vertical);
            if (buffer.isReadable() || targetId < 0 || !Double.isFinite(length)
                    || Math.abs(length - 1.0) > 0.01 || !contact.isValid() || !camera.isValid()) return;
            var swipe = new class_243(horizontal, vertical, 0.0);
            server.execute(() -> {
                // The hint is stored only if the player still has the same handler object that
                // received the packet, so a packet that outlives its connection is not applied.
                if (player.field_13987 == handler) {
                    HINTS.put(player, new MotionHint(targetId, server.method_3780(),
                            player.method_37908().method_27983(), null, contact, swipe, weapon, camera));
                }
            });
        });
    }

    /**
     * Returns whether the damage supplier accepted the hit. The order matters: input and practice
     * state are consumed, the strike and the mark are built from the pre-hit box, damage is
     * applied, and effects follow only when the hit connected.
     */
    public static boolean attack(class_3222 player, class_1309 target, class_1282 source, float rawDamage,
            BooleanSupplier damage, Runnable suppressSweep) {
        class_1799 stack = player.method_6047();
        Weapon weapon = Weapon.of(stack);
        // Only a hit whose attacker and direct source are both the player takes this path; any
        // other source is damaged unchanged, with no effects.
        boolean direct = source.method_5529() == player && source.method_5526() == player;
        if (LOG_FRAGMENTS) {
            LOGGER.info("Arc Slice melee target={} id={} item={} profile={} source={} sourceId={} attackerId={} direct={} alive={} hp={} damage={}",
                    class_7923.field_41177.method_10221(target.method_5864()), target.method_5628(),
                    class_7923.field_41178.method_10221(stack.method_7909()), weapon, source.method_5525(),
                    entityId(source.method_5526()), entityId(source.method_5529()), direct, target.method_5805(),
                    target.method_6032(), rawDamage);
        }
        if (!direct) return damage.getAsBoolean();

        int tick = player.method_51469().method_8503().method_3780();
        // Both meleeInput and PracticeFeedback.take run before the empty-stack and alive checks.
        // As a result, the hint and the look steps are used up by every direct hit, even one that
        // ends in the plain damage call.
        MeleeInput input = meleeInput(player, target, tick, weapon);
        int practiceAttempt = PracticeFeedback.take(player, target, tick);
        if (stack.method_7960() || !target.method_5805()) return damage.getAsBoolean();
        if (weapon == null) {
            // Items that are neither swords nor axes take the wound path, styled by WoundStyle.
            return hitWithItem(player, target, input.aim(), WoundStyle.of(stack), damage);
        }
        boolean trainingDummy = PracticeFeedback.isDummy(target);
        class_243 practiceContact = trainingDummy ? resolveTrainingContact(player, target) : null;
        // SlashBladeItem stacks still pass their swipe into strike, but they never get the
        // view-aligned or exact-camera plane.
        boolean cameraSwipe = input.swipe() != null && !(stack.method_7909() instanceof SlashBladeItem);
        // Axes with a camera swipe still receive the exact camera aim, but only swords are marked
        // as view-aligned.
        boolean viewAligned = cameraSwipe && weapon == Weapon.SWORD;
        var strike = strike(player, target, input.motion(), input.aim(), input.serverAim(), weapon,
                input.swipe(), practiceContact, viewAligned, cameraSwipe ? input.cameraAim() : null);
        // Grass is cut before damage, while the target's box and position are still those of the
        // moment of contact.
        cutGrassOnMelee(player, target, input, strike, weapon);
        // The box, the mark and the airborne velocity are all captured before damage, because the
        // hit may kill, move or knock back the target.
        var bounds = target.method_5829();
        var mark = slashMark(target, strike, weapon);
        var incomingVelocity = airborneVelocity(target);
        preparePose(player, target);
        var result = applyBladeDamage(target, source, mark,
                practiceContact != null, damage);
        boolean connected = bladeConnected(target, result, rawDamage, trainingDummy);
        if (practiceAttempt >= 0) {
            reportPractice(player, target, practiceAttempt, input, strike, connected);
        }
        // A miss has already been reported to practice feedback; it returns the supplier's answer
        // with no visual effect.
        if (!connected) return result.accepted();
        if (strike.suppressSweep()) suppressSweep.run();
        // The last argument selects view-aligned packets for a sword camera swipe, or whenever
        // strike fixed an exact plane point.
        showBladeHit(player, target, strike, weapon, tick, result.damage() > 0.0F,
                mark, bounds, incomingVelocity, viewAligned || strike.planePoint() != null);
        return result.accepted();
    }

    /**
     * Handles a hit only when the attacker is a server player in the target's world, and the cause
     * is either melee with a SlashBladeItem or a class_1676 that is a SlashBladeCutSource or has
     * an entity type whose id namespace is "slashblade". Every other hit is passed straight to the
     * supplier.
     */
    public static boolean slashBladeDamage(class_1297 victim, class_1282 source, float rawDamage,
            class_1297 visualSource, class_243 contact, BooleanSupplier damage) {
        if (!(victim instanceof class_1309 target) || !target.method_5805() || target.method_37908().field_9236
                || !(source.method_5529() instanceof class_3222 player)
                || player.method_51469() != target.method_37908()) {
            return damage.getAsBoolean();
        }
        var cause = source.method_5526();
        boolean melee = cause == player && player.method_6047().method_7909() instanceof SlashBladeItem;
        boolean bladeProjectile = cause instanceof class_1676 && (cause instanceof SlashBladeCutSource
                || class_7923.field_41177.method_10221(cause.method_5864()).method_12836().equals("slashblade"));
        if (!melee && !bladeProjectile) return damage.getAsBoolean();
        int tick = player.method_51469().method_8503().method_3780();
        // An explicit visualSource wins, then the projectile itself. A null emitter means melee,
        // which reuses the sword geometry from strike.
        class_1297 emitter = visualSource != null ? visualSource
                : bladeProjectile ? cause : null;
        Strike strike;
        if (emitter == null) {
            MeleeInput input = meleeInput(player, target, tick, Weapon.SWORD);
            strike = strike(player, target, input.motion(), input.aim(), input.serverAim(),
                Weapon.SWORD, input.swipe(), null, false, null);
            cutGrassOnMelee(player, target, input, strike, Weapon.SWORD);
        } else {
            strike = slashBladeStrike(player, target, emitter, contact);
        }
        boolean trainingDummy = PracticeFeedback.isDummy(target);
        var bounds = target.method_5829();
        var mark = slashMark(target, strike, Weapon.SWORD);
        var incomingVelocity = airborneVelocity(target);

        preparePose(player, target);
        // Melee goes through applyBladeDamage with the mark; emitter hits use plain applyDamage.
        var result = emitter == null
                ? applyBladeDamage(target, source, mark, false, damage)
                : applyDamage(target, damage);
        if (bladeConnected(target, result, rawDamage, trainingDummy)) {
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice SlashBlade hit id={} source={} normal={}",
                        target.method_5628(), emitter == null ? "melee"
                                : class_7923.field_41177.method_10221(emitter.method_5864()), strike.normal());
            }
            // A surviving target hit by an emitter gets a mark recomputed after the damage.
            var shownMark = !target.method_29504() && emitter != null
                    ? slashMark(target, strike, Weapon.SWORD)
                    : mark;
            // Emitter and melee hits here are never view-aligned, so only the plain mark channel
            // is used for a surviving target.
            showBladeHit(player, target, strike, Weapon.SWORD, tick, result.damage() > 0.0F,
                    shownMark, bounds, incomingVelocity, false);
        }
        return result.accepted();
    }

    /**
     * A hit counts as connected when health or absorption dropped. For a training dummy, it also
     * counts when the supplier accepted a positive, finite raw damage and the dummy is still
     * alive; for example, an accepted 6.0 with no health loss.
     */
    private static boolean bladeConnected(class_1309 target, DamageResult result, float rawDamage,
                                          boolean trainingDummy) {
        return result.damage() > 0.0F || trainingDummy && result.accepted()
                && Float.isFinite(rawDamage) && rawDamage > 0.0F && target.method_5805();
    }

    /**
     * A miss reports a zero direction. A hit reports the strike's tangent projected onto the
     * camera's right and up axes, which gives a 2D stroke direction on screen; a tangent equal to
     * right maps to (1, 0).
     */
    private static void reportPractice(class_3222 player, class_1309 target, int attempt,
                                       MeleeInput input, Strike strike, boolean connected) {
        if (!connected) {
            new PracticeFeedback(target.method_5628(), attempt, PracticeFeedback.Outcome.MISS, class_243.field_1353)
                    .sendTo(player);
            return;
        }
        var view = input.cameraAim() == null ? input.serverAim() : input.cameraAim();
        // right is horizontal, built from yaw + 90 with zero pitch; up is the cross product of
        // right and the view direction.
        class_243 right = class_243.method_1030(0.0F, view.yaw() + 90.0F);
        class_243 up = right.method_1036(view.direction()).method_1029();
        class_243 tangent = strike.tangent();
        class_243 direction = new class_243(tangent.method_1026(right), tangent.method_1026(up), 0.0).method_1029();
        // When the tangent points along the view, both projections are near zero and normalizing
        // fails, so the direction falls back to (1, 0).
        if (direction.method_1027() < 0.5) direction = new class_243(1.0, 0.0, 0.0);
        var outcome = input.swipe() == null ? PracticeFeedback.Outcome.NORMAL : PracticeFeedback.Outcome.SWIPE;
        new PracticeFeedback(target.method_5628(), attempt, outcome, direction).sendTo(player);
    }

    private static void cutGrassOnMelee(class_3222 player, class_1309 target, MeleeInput input,
                                        Strike strike, Weapon weapon) {
        // The grass plane passes through a point on the strike normal at the same offset that
        // slashMark uses, and only when the aim ray finds a contact on the box grown by
        // method_5871.
        swordContact(player.method_33571(), target.method_5829().method_1014(target.method_5871()),
                input.aim(), input.serverAim()).ifPresent(contact -> {
                    class_243 origin = target.method_19538();
                    double offset = strike.offset(origin, target.method_5829(), weapon);
                    GrassPath.cutPlane(player, contact, strike.normal(),
                            origin.method_1019(strike.normal().method_1021(offset)));
                });
    }

    private static void showBladeHit(class_3222 player, class_1309 target, Strike strike, Weapon weapon,
                                     int tick, boolean dealtDamage, SlashMark mark,
                                     class_238 box, class_243 incomingVelocity, boolean viewAligned) {
        // When method_29504 is true, the target's stored cuts leave CUTS here and are folded into
        // one SliceEffect for this final hit.
        if (target.method_29504()) {
            Deque<PastCut> pastCuts = CUTS.remove(target);
            send(player, target, effect(player, target, strike, weapon, tick, pastCuts, mark, box, incomingVelocity));
            return;
        }
        if (!target.method_5805()) return;
        if (dealtDamage) {
            // Only a hit that actually removed health is remembered for a later kill; accepted
            // zero-damage hits leave the history as it is.
            Deque<PastCut> pastCuts = CUTS.computeIfAbsent(target, ignored -> new ArrayDeque<>());
            float bodyRadians = (float) Math.toRadians(mark.bodyYaw());
            // The normal and the impact are rotated by the body yaw before they are stored; effect
            // rotates them back by the negative of the yaw at kill time, so old cuts follow the
            // body's turning.
            pastCuts.addFirst(new PastCut(player.method_5667(), tick, strike.normal().method_1024(bodyRadians),
                    strike.impact().method_1024(bodyRadians), weapon, strike.fixedPlacement(), mark.offset()));
            if (pastCuts.size() > 8) pastCuts.removeLast();
        }
        if (LOG_FRAGMENTS) {
            LOGGER.info("Arc Slice slash mark id={} normal={} offset={} heavy={}",
                    mark.entityId(), mark.normal(), mark.offset(), mark.heavy());
        }
        // The mark is offered on up to three channels, richest first; sendPacket gives each
        // recipient the first one its client can receive.
        if (viewAligned && mark.contact() != null) {
            sendPacket(player, target, new PacketVariant(SlashMark.CONTACT_ID, mark::writeWithContact),
                    new PacketVariant(SlashMark.VIEW_ALIGNED_ID, mark::write),
                    new PacketVariant(SlashMark.ID, mark::write));
        } else if (viewAligned) {
            sendPacket(player, target, SlashMark.VIEW_ALIGNED_ID, SlashMark.ID, mark::write);
        } else {
            sendPacket(player, target, SlashMark.ID, mark::write);
        }
    }

    /**
     * The hint is removed before it is checked, so it is single-use even when it does not match.
     * Sampling again at the hit tick adds any turn made since the end-of-tick sample, and consume
     * then clears the steps.
     */
    private static MeleeInput meleeInput(class_3222 player, class_1309 target, int tick, Weapon weapon) {
        MotionHint hint = HINTS.remove(player);
        LookHistory look = lookHistory(player);
        look.sample(player, tick);
        ViewMotion motion = look.consume();
        ViewAim serverAim = new ViewAim(player.method_36454(), player.method_36455());
        // A null swipeWeapon comes from the base channel and fits any weapon; a swipe hint fits
        // only the weapon of its channel.
        if (hint != null && hint.matches(player, target, tick)
                && (hint.swipeWeapon() == null || hint.swipeWeapon() == weapon)) {
            ViewAim camera = hint.cameraAim();
            // The camera aim is dropped when the server aim is invalid or more than 110 degrees
            // away from it.
            if (camera != null && (!serverAim.isValid() || !matchesAim(camera, serverAim))) {
                camera = null;
            }
            // Hint values override the server's own only where the hint supplied them; serverAim
            // is kept separately for the matching checks in strike.
            return new MeleeInput(hint.motion() == null ? motion : hint.motion(),
                    hint.aim() == null ? serverAim : hint.aim(), serverAim, hint.swipe(), camera);
        }
        return new MeleeInput(motion, serverAim, serverAim, null, null);
    }

    private static class_243 resolveTrainingContact(class_3222 player, class_1309 target) {
        return null;
    }

    private static boolean applySlicingDamage(class_1309 target, class_1282 source, class_243 origin,
                                              class_243 normal, double offset, float bodyYaw,
                                              BooleanSupplier damage) {
        return damage.getAsBoolean();
    }

    private static boolean applySlashPathDamage(class_1309 target, class_1282 source,
                                                class_243 origin, class_243 normal, double offset, float bodyYaw,
                                                BooleanSupplier damage) {
        return damage.getAsBoolean();
    }

    /**
     * The result comes from applyDamage around the supplier chain, so it reports the health and
     * absorption actually lost by the target.
     */
    private static DamageResult applyBladeDamage(class_1309 target, class_1282 source,
                                                 SlashMark mark, boolean trainingContact, BooleanSupplier damage) {
        BooleanSupplier call = trainingContact
                ? () -> applySlicingDamage(target, source, mark.origin(), mark.normal(), mark.offset(),
                        mark.bodyYaw(), damage)
                : damage;
        return applyDamage(target, () -> applySlashPathDamage(target, source, mark.origin(),
                mark.normal(), mark.offset(), mark.bodyYaw(), call));
    }

    /**
     * The offset is computed from the target's current position and box, so a mark recomputed
     * after damage follows any movement caused by the hit.
     */
    private static SlashMark slashMark(class_1309 target, Strike strike, Weapon weapon) {
        class_243 origin = target.method_19538();
        var box = target.method_5829();
        double offset = strike.offset(origin, box, weapon);
        return new SlashMark(target.method_5628(), origin, strike.tangent(), strike.normal(), offset,
                class_3532.method_15393(target.method_43078()), weapon.heavy, strike.contact());
    }

    /**
     * For non-weapon items, the point is where the aim ray enters the box grown by 0.025. Failing
     * that, it is where a segment from an outside point toward the box center meets the box, and
     * failing that too, the center.
     */
    private static boolean hitWithItem(class_3222 player, class_1309 target, ViewAim aim,
                                       WoundStyle style, BooleanSupplier damage) {
        class_243 origin = target.method_19538();
        float bodyYaw = class_3532.method_15393(target.method_43078());
        class_243 eye = player.method_33571();
        class_238 box = target.method_5829();
        class_243 center = box.method_1005();
        class_243 outward = eye.method_1020(center).method_1029();
        // When the eye sits at the center, eye minus center normalizes to nothing, so a direction
        // derived from the player's look is used instead.
        if (outward.method_1027() < 0.5) outward = player.method_5828(1.0F).method_22882();
        // An eye inside the box is replaced by a point outside it, method_995 times three plus one
        // unit from the center; for example, 2.8 units when method_995 is 0.6.
        class_243 outside = box.method_1006(eye)
                ? center.method_1019(outward.method_1021(box.method_995() * 3.0 + 1.0)) : eye;
        class_243 point = rayContact(eye, box, aim).orElseGet(() ->
                box.method_992(outside, center).orElse(center));
        class_243 direction = outside.method_1020(point).method_1029();
        if (direction.method_1027() < 0.5) direction = outward;

        var result = applyDamage(target, damage);
        if (result.damage() > 0.0F) {
            // A killed target will get no slice effect from this path, so its cut history is
            // discarded here.
            if (target.method_29504()) CUTS.remove(target);
            var wound = new WoundHit(target.method_5628(), origin, point.method_1020(origin),
                    direction, bodyYaw, style, result.damage());
            if (wound.valid()) {
                if (LOG_FRAGMENTS) {
                    LOGGER.info("Arc Slice wound hit id={} style={} damage={} point={} outward={} dead={}",
                            wound.entityId(), style, wound.damage(), wound.point(), direction,
                            target.method_29504());
                }
                sendPacket(player, target, WoundHit.ID, wound::write);
            }
        }
        return result.accepted();
    }

    /**
     * Snapshots health and absorption, runs the supplier, and reports their combined loss. For
     * example, 20 health and 4 absorption dropping to 14 and 0 is a loss of 10.
     */
    private static DamageResult applyDamage(class_1309 target, BooleanSupplier damage) {
        float health = target.method_6032();
        float absorption = target.method_6067();
        boolean accepted = damage.getAsBoolean();
        float remainingHealth = target.method_6032();
        float remainingAbsorption = target.method_6067();
        if (LOG_FRAGMENTS) {
            LOGGER.info("Arc Slice melee result id={} accepted={} hp={}->{} absorption={}->{} dead={} removed={} deathTime={}",
                    target.method_5628(), accepted, health, remainingHealth, absorption, remainingAbsorption,
                    target.method_29504(), target.method_31481(), target.field_6213);
        }
        // Each loss is clamped at zero, so healing or added absorption during the call never
        // counts as negative damage.
        double lostHealth = Math.max(0.0, (double) health - remainingHealth);
        double lostAbsorption = Math.max(0.0, (double) absorption - remainingAbsorption);
        double total = lostHealth + lostAbsorption;
        // An unaccepted call reports zero even if health fell, a non-finite total reports zero,
        // and a huge total is capped at Float.MAX_VALUE.
        float actual = accepted && Double.isFinite(total)
                ? (float) Math.min(total, Float.MAX_VALUE)
                : 0.0F;
        return new DamageResult(accepted, actual);
    }

    private static int entityId(class_1297 entity) {
        return entity == null ? -1 : entity.method_5628();
    }

    private static LookHistory lookHistory(class_3222 player) {
        return LOOK.computeIfAbsent(player, ignored -> new LookHistory());
    }

    /**
     * The cut depth follows the emitter's velocity. For a stationary emitter, a
     * SlashBladeCutSource uses its own look and any other emitter uses the line from the player's
     * eye to the box center; the player's look is the last resort.
     */
    private static Strike slashBladeStrike(class_3222 player, class_1309 target, class_1297 emitter,
                                           class_243 contact) {
        class_238 box = target.method_5829();
        class_243 center = box.method_1005();
        class_243 depth = emitter.method_18798().method_1029();
        if (depth.method_1027() < 0.5) {
            depth = emitter instanceof SlashBladeCutSource
                    ? emitter.method_5828(1.0F)
                    : center.method_1020(player.method_33571()).method_1029();
        }
        if (depth.method_1027() < 0.5) depth = player.method_5828(1.0F);
        // (-z, 0, x) is a horizontal vector perpendicular to the depth. It vanishes when the depth
        // is vertical, and then the emitter's yaw + 90 supplies the right axis.
        class_243 right = new class_243(-depth.field_1350, 0.0, depth.field_1352).method_1029();
        if (right.method_1027() < 0.5) right = class_243.method_1030(0.0F, emitter.method_36454() + 90.0F);
        class_243 up = right.method_1036(depth).method_1029();
        float roll = emitter instanceof SlashBladeCutSource blade ? blade.galbeDex$roll() : 0.0F;
        double angle = Float.isFinite(roll) ? Math.toRadians(class_3532.method_15393(roll)) : 0.0;
        // The emitter's roll turns the tangent within the right/up plane. At roll 0 the tangent
        // equals right; at roll 90 it equals -up.
        class_243 tangent = right.method_1021(Math.cos(angle)).method_1019(up.method_1021(-Math.sin(angle)))
                .method_1029();
        class_243 point = contact == null
                ? box.method_992(emitter.method_19538(), center).orElse(center) : contact;
        // The impact is measured from the box center and is not precise, so plane placement is
        // clamped later by planeOffset.
        return new Strike(tangent, depth.method_1036(tangent).method_1029(), point.method_1020(center),
                false, false);
    }

    /**
     * Builds the cut from the eye's view. A swipe sets the tangent directly in view-plane
     * coordinates; a sword with a box contact picks a SwordStrike style; anything else uses the
     * recent look motion, or the weapon's resting angle when that motion is small.
     */
    private static Strike strike(class_3222 player, class_1309 target, ViewMotion motion, ViewAim aim,
                                 ViewAim serverAim, Weapon weapon, class_243 swipe,
                                 class_243 practiceContact,
                                 boolean viewAligned, ViewAim exactCamera) {
        class_238 box = target.method_5829();
        class_243 eye = player.method_33571();
        class_243 center = box.method_1005();
        class_243 contact = practiceContact;
        // Axes without a swipe never look for a contact, so they fall through to the motion-based
        // stroke.
        if (contact == null && (weapon == Weapon.SWORD || swipe != null)) {
            contact = swordContact(eye, box, aim, serverAim).orElse(null);
        }
        // The depth points at the contact only for swipes that found one; otherwise it points at
        // the box center.
        class_243 depth = (swipe != null && contact != null ? contact : center).method_1020(eye).method_1029();
        if (depth.method_1027() < 0.5) depth = player.method_5828(1.0F);
        // For a depth of (0, 0, 1), right is (-1, 0, 0). Looking straight down gives a zero vector
        // and falls back to the player's yaw + 90.
        class_243 right = new class_243(-depth.field_1350, 0.0, depth.field_1352).method_1029();
        if (right.method_1027() < 0.5) right = class_243.method_1030(0.0F, player.method_36454() + 90.0F);
        class_243 up = right.method_1036(depth).method_1029();
        if (swipe != null) {
            // The swipe pair weights right and up, so (1, 0) is a pure rightward stroke and (0, 1)
            // a pure upward one.
            class_243 tangent = right.method_1021(swipe.field_1352).method_1019(up.method_1021(swipe.field_1351))
                    .method_1029();
            // The cross product with the depth makes the cut plane contain both the view ray and
            // the stroke.
            class_243 normal = depth.method_1036(tangent).method_1029();
            class_243 planePoint = null;
            ViewAim camera = exactCamera;
            // Without an exact camera, a view-aligned sword uses the client aim if it matches the
            // server aim within 110 degrees, and otherwise the server aim.
            if (camera == null && viewAligned) {
                camera = matchesAim(aim, serverAim) ? aim : serverAim;
            }
            if (camera != null && camera.isValid()) {
                class_243 cameraRight = class_243.method_1030(0.0F, camera.yaw() + 90.0F);
                class_243 cameraUp = cameraRight.method_1036(camera.direction()).method_1029();
                class_243 cameraTangent = cameraRight.method_1021(swipe.field_1352)
                        .method_1019(cameraUp.method_1021(swipe.field_1351)).method_1029();
                class_243 anchor = contact == null ? center : contact;
                // With an exact camera, the plane is built from the eye toward the anchor;
                // otherwise the existing depth is reused.
                class_243 towardAnchor = exactCamera == null ? depth : anchor.method_1020(eye).method_1029();
                class_243 cameraNormal = towardAnchor.method_1036(cameraTangent).method_1029();
                // A near-zero cross product, when the stroke runs along the view ray, keeps the
                // depth-based tangent and normal.
                if (cameraNormal.method_1027() > 0.5) {
                    tangent = cameraTangent;
                    normal = cameraNormal;
                    if (exactCamera != null) planePoint = anchor;
                }
            }
            // Only a sword swipe with a contact is precise, and that same flag also asks the
            // caller to suppress the sweep.
            boolean precise = weapon == Weapon.SWORD && contact != null;
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice {} swipe id={} horizontal={} vertical={} contact={} tangent={} normal={} exact={}",
                        weapon == Weapon.SWORD ? "sword" : "axe", target.method_5628(),
                        swipe.field_1352, swipe.field_1351, contact, tangent, normal, planePoint != null);
            }
            // A precise impact is measured from the target's position rather than from the box
            // center, matching planeOffset's precise branch, which uses the dot product unchanged.
            class_243 impact = precise
                    ? contact.method_1020(target.method_19538())
                    : class_243.field_1353;
            // Axes place the impact 35% of the way from the center toward the contact; a contact
            // 0.5 above the center gives 0.175.
            if (weapon == Weapon.AXE && contact != null) {
                impact = contact.method_1020(center).method_1021(0.35);
            }
            // A cut contact is recorded only for view-aligned or exact-plane swipes that found a
            // contact, with a depth of unit length.
            CutContact cutContact = contact != null
                    && (viewAligned || planePoint != null) && depth.method_1027() > 0.99
                    ? new CutContact(contact.method_1020(target.method_19538()), depth) : null;
            return new Strike(tangent, normal, impact, precise, precise, planePoint, cutContact);
        }
        // +1 when the main arm equals class_1306.field_6183, otherwise -1; it mirrors horizontal
        // strokes for the other hand.
        double handedness = player.method_6068() == class_1306.field_6183 ? 1.0 : -1.0;
        if (weapon == Weapon.SWORD) {
            if (contact != null) {
                var style = SwordStrike.atContact(box, eye, contact);
                double horizontal = style.horizontal();
                // Only the HORIZONTAL style is mirrored by handedness; every other style also sets
                // suppressSweep.
                if (style == SwordStrike.HORIZONTAL) horizontal *= handedness;
                class_243 tangent = right.method_1021(horizontal).method_1019(up.method_1021(style.vertical()))
                        .method_1029();
                class_243 normal = depth.method_1036(tangent).method_1029();
                if (LOG_FRAGMENTS) {
                    LOGGER.info("Arc Slice sword aim id={} style={} contact={} tangent={} normal={}",
                            target.method_5628(), style, contact, tangent, normal);
                }
                boolean practice = practiceContact != null;
                class_243 impact = contact.method_1020(practice ? target.method_19538() : center);
                return new Strike(tangent, normal, impact, style != SwordStrike.HORIZONTAL, practice);
            }
            if (LOG_FRAGMENTS) {
                LOGGER.info("Arc Slice sword aim fallback id={} reason=no_box_contact", target.method_5628());
            }
        }

        // A yaw turn is scaled by the horizontal share of the depth, so steep looks weaken it: at
        // 60 degrees of pitch the factor is 0.5, and a 10 degree turn counts as 5.
        double horizontal = motion.yaw() * Math.hypot(depth.field_1350, depth.field_1352);
        double vertical = -motion.pitch();
        // Below a combined magnitude of 1.2, the resting angle takes over. A sword at 10 degrees
        // gives about (0.985 × handedness, -0.174); an axe at 68 degrees gives about (0.375 ×
        // handedness, -0.927).
        if (Math.hypot(horizontal, vertical) < 1.2) {
            double angle = Math.toRadians(weapon.restingAngle);
            horizontal = Math.cos(angle) * handedness;
            vertical = -Math.sin(angle);
        }
        class_243 tangent = right.method_1021(horizontal).method_1019(up.method_1021(vertical)).method_1029();
        class_243 normal = depth.method_1036(tangent).method_1029();
        if (practiceContact != null) {
            return new Strike(tangent, normal, practiceContact.method_1020(target.method_19538()), false, true);
        }
        // The impact lies 35% of the way from the center toward where the aim ray meets the box,
        // or is zero when the ray misses.
        class_243 impact = rayContact(eye, box, aim).map(hit -> hit.method_1020(center).method_1021(0.35))
                .orElse(class_243.field_1353);
        return new Strike(tangent, normal, impact, false, false);
    }

    /**
     * The client aim is tried first only when it differs from the server aim and matches it within
     * 110 degrees; otherwise, or on a miss, the server aim's contact is used.
     */
    private static java.util.Optional<class_243> swordContact(class_243 eye, class_238 box, ViewAim aim,
                                                              ViewAim serverAim) {
        if (!aim.equals(serverAim) && matchesAim(aim, serverAim)) {
            var exact = swordContact(eye, box, aim);
            if (exact.isPresent()) return exact;
        }
        return swordContact(eye, box, serverAim);
    }

    /**
     * An invalid aim never matches. An invalid server aim accepts any valid aim, since there is
     * nothing to compare against.
     */
    private static boolean matchesAim(ViewAim aim, ViewAim serverAim) {
        return aim.isValid() && (!serverAim.isValid()
                || serverAim.direction().method_1026(aim.direction()) >= MATCHED_AIM_COSINE);
    }

    /**
     * The reach runs past the center by 1.5 times method_995 plus 0.025, so the ray ends beyond
     * the far side. From inside the box, the segment is traced from the far end back to the eye,
     * which finds where the ray leaves the box.
     */
    private static java.util.Optional<class_243> swordContact(class_243 eye, class_238 box, ViewAim aim) {
        if (!aim.isValid()) return java.util.Optional.empty();
        double reach = eye.method_1022(box.method_1005()) + box.method_995() * 1.5 + 0.025;
        class_243 end = eye.method_1019(aim.direction().method_1021(reach));
        return box.method_1006(eye) ? box.method_992(end, eye) : box.method_992(eye, end);
    }

    /**
     * Unlike the sword contact, the box is grown by 0.025 and the reach adds method_995 plus one
     * unit; an eye inside the box is not handled separately.
     */
    private static java.util.Optional<class_243> rayContact(class_243 eye, class_238 box, ViewAim aim) {
        if (!aim.isValid()) return java.util.Optional.empty();
        double reach = eye.method_1022(box.method_1005()) + box.method_995() + 1.0;
        class_243 end = eye.method_1019(class_243.method_1030(aim.pitch(), aim.yaw()).method_1021(reach));
        return box.method_1014(0.025).method_992(eye, end);
    }

    /**
     * The current cut comes first, followed by this attacker's earlier cuts, newest first and at
     * most 80 ticks old. The list stops at maxPieces - 1 planes: 7 for a sword, 3 for an axe.
     */
    private static SliceEffect effect(class_3222 player, class_1309 target, Strike strike, Weapon weapon,
                                      int tick, Deque<PastCut> pastCuts, SlashMark mark,
                                      class_238 box, class_243 incomingVelocity) {
        class_243 origin = mark.origin();
        class_243 center = box.method_1005().method_1020(origin);
        class_243 normal = strike.normal();
        List<SliceEffect.Plane> planes = new ArrayList<>(weapon.maxPieces - 1);
        planes.add(new SliceEffect.Plane(normal, mark.offset()));
        if (pastCuts != null) {
            float bodyYaw = (float) Math.toRadians(mark.bodyYaw());
            // The tolerance is 2.5% of method_17940, clamped to between 0.025 and 0.18; for
            // example, 1.8 gives 0.045.
            double distanceTolerance = Math.max(0.025, Math.min(0.18, box.method_17940() * 0.025));
            for (PastCut cut : pastCuts) {
                if (planes.size() >= weapon.maxPieces - 1 || tick - cut.tick() > 80) break;
                if (!cut.attacker().equals(player.method_5667())) continue;
                class_243 direction = cut.bodyNormal().method_1024(-bodyYaw).method_1029();
                class_243 pastImpact = cut.bodyImpact().method_1024(-bodyYaw);
                // Cuts with fixed placement keep their stored offset; other cuts recompute it
                // against the current box center.
                double offset = cut.fixedPlacement()
                        ? cut.offset()
                        : planeOffset(direction, center, pastImpact, box, cut.weapon(), false);
                var plane = new SliceEffect.Plane(direction, offset);
                if (!matchesPlane(planes, plane, distanceTolerance)) planes.add(plane);
            }
        }
        return new SliceEffect(target.method_5628(), origin, strike.tangent(), strike.normal(), planes,
                weapon.maxPieces, weapon.heavy, strike.fixedPlacement(), incomingVelocity,
                mark.bodyYaw(), mark.contact());
    }

    /**
     * Weights the box's three extents by the absolute components of the normal, which gives the
     * box's width along that normal; for example, 0.6 for an axis-aligned normal and a 0.6 extent.
     */
    private static double projectedDiameter(class_243 normal, class_238 box) {
        return Math.abs(normal.field_1352) * box.method_17939()
                + Math.abs(normal.field_1351) * box.method_17940()
                + Math.abs(normal.field_1350) * box.method_17941();
    }

    /**
     * A precise placement uses the bias projected on the normal, unchanged. Otherwise the plane
     * goes through the center, shifted by the projected bias clamped to a share of the width: a
     * sword on a width of 0.6 allows ±0.24, so a bias of 0.5 becomes 0.24.
     */
    private static double planeOffset(class_243 normal, class_243 center, class_243 bias, class_238 box,
                                      Weapon weapon, boolean precise) {
        if (precise) return normal.method_1026(bias);
        double maxBias = projectedDiameter(normal, box) * weapon.maxPlaneBias;
        return normal.method_1026(center) + class_3532.method_15350(normal.method_1026(bias), -maxBias, maxBias);
    }

    private static boolean matchesPlane(List<SliceEffect.Plane> planes, SliceEffect.Plane candidate,
                                        double distanceTolerance) {
        for (SliceEffect.Plane plane : planes) {
            double similarity = plane.normal().method_1026(candidate.normal());
            // For antiparallel normals, the candidate's offset is negated before comparison, so n
            // at 0.3 and -n at -0.3 count as the same plane.
            if (Math.abs(similarity) >= PARALLEL_COSINE && Math.abs(plane.offset()
                    - candidate.offset() * Math.signum(similarity)) < distanceTolerance) {
                return true;
            }
        }
        return false;
    }

    private static void send(class_3222 attacker, class_1309 target, SliceEffect effect) {
        if (LOG_FRAGMENTS) {
            LOGGER.info("Arc Slice effect id={} planes={} maxPieces={}", effect.entityId(),
                    effect.planes().size(), effect.maxPieces());
        }
        // Each recipient gets the finisher layout when its client can receive it; otherwise the
        // precise or the plain effect, chosen by effect.precise().
        PacketVariant fallback = effect.precise()
                ? new PacketVariant(SliceEffect.PRECISE_EFFECT_ID, effect::writePrecise)
                : new PacketVariant(SliceEffect.ID, effect::write);
        sendPacket(attacker, target, new PacketVariant(SliceEffect.FINISHER_EFFECT_ID, effect::writeFinisher), fallback);
    }

    private static class_243 airborneVelocity(class_1309 target) {
        class_243 velocity = target.method_18798();
        // Returns zero when method_24828 is true or the velocity is not finite; otherwise the
        // current velocity as it stands before the hit.
        return target.method_24828() || !Double.isFinite(velocity.method_1027()) ? class_243.field_1353 : velocity;
    }

    private static void preparePose(class_3222 attacker, class_1309 target) {
        // Sent before damage is applied; it carries only the target's varint id and UUID.
        sendPacket(attacker, target, SliceEffect.PREPARE_POSE_ID, buffer ->
                buffer.method_10804(target.method_5628()).method_10797(target.method_5667()));
    }

    private static void sendPacket(class_3222 attacker, class_1309 target,
                                   class_2960 channel, Consumer<class_2540> writer) {
        sendPacket(attacker, target, new PacketVariant(channel, writer));
    }

    private static void sendPacket(class_3222 attacker, class_1309 target,
                                   class_2960 preferredChannel,
                                   class_2960 fallbackChannel,
                                   Consumer<class_2540> writer) {
        sendPacket(attacker, target, new PacketVariant(preferredChannel, writer),
                new PacketVariant(fallbackChannel, writer));
    }

    private static void sendPacket(class_3222 attacker, class_1309 target,
                                   PacketVariant... variants) {
        // The set removes duplicates, so the attacker or the target player is never sent the same
        // packet twice, even when they are also tracking.
        Set<class_3222> watchers = new HashSet<>(PlayerLookup.tracking(target));
        watchers.add(attacker);
        if (target instanceof class_3222 targetPlayer) watchers.add(targetPlayer);
        if (LOG_FRAGMENTS) {
            LOGGER.info("Arc Slice packet channel={} id={} watchers={}", variants[0].channel(),
                    target.method_5628(), watchers.size());
        }
        // Each recipient gets only the first variant whose channel its client can receive, written
        // into a fresh buffer; a recipient that can receive none of them gets nothing.
        recipients: for (class_3222 recipient : watchers) {
            if (recipient.field_13987 == null) continue;
            for (PacketVariant variant : variants) {
                boolean canSend = ServerPlayNetworking.canSend(recipient, variant.channel());
                if (LOG_FRAGMENTS) {
                    LOGGER.info("Arc Slice packet recipient channel={} id={} recipientId={} canSend={}",
                            variant.channel(), target.method_5628(), recipient.method_5628(), canSend);
                }
                if (canSend) {
                    class_2540 buffer = PacketByteBufs.create();
                    variant.writer().accept(buffer);
                    ServerPlayNetworking.send(recipient, variant.channel(), buffer);
                    continue recipients;
                }
            }
        }
    }

    private record PacketVariant(class_2960 channel, Consumer<class_2540> writer) {
    }

    /**
     * maxPieces caps the planes in a slice effect, restingAngle is the fallback stroke angle in
     * degrees, heavy is forwarded to the client, and maxPlaneBias is the share of the projected
     * width by which a non-precise plane may leave the center.
     */
    private enum Weapon {SWORD(8, 10, false, 0.4), AXE(4, 68, true, 0.25);
        private final int maxPieces;
        private final int restingAngle;
        private final boolean heavy;
        private final double maxPlaneBias;

        Weapon(int maxPieces, int restingAngle, boolean heavy, double maxPlaneBias) {
            this.maxPieces = maxPieces;
            this.restingAngle = restingAngle;
            this.heavy = heavy;
            this.maxPlaneBias = maxPlaneBias;
        }

        static Weapon of(class_1799 stack) {
            // The sword test runs first, so an item that passes both tests is treated as a sword.
            if (SwordStrike.isSword(stack)) return SWORD;
            if (stack.method_31573(AXES) || stack.method_7909() instanceof class_1743) return AXE;
            return null;
        }
    }

    private record DamageResult(boolean accepted, float damage) {
    }

    /**
     * tangent is the stroke direction and normal is the cut plane's normal. impact is the
     * contact-derived bias, planePoint is an exact world point for the plane to pass through, and
     * contact is extra data for view-aligned marks.
     */
    private record Strike(class_243 tangent, class_243 normal, class_243 impact, boolean suppressSweep,
                          boolean precise, class_243 planePoint, CutContact contact) {
        Strike(class_243 tangent, class_243 normal, class_243 impact, boolean suppressSweep, boolean precise) {
            this(tangent, normal, impact, suppressSweep, precise, null, null);
        }

        double offset(class_243 origin, class_238 box, Weapon weapon) {
            // Without a plane point, the offset comes from planeOffset around the box center
            // relative to origin; with one, the plane passes exactly through that point.
            return planePoint == null
                    ? planeOffset(normal, box.method_1005().method_1020(origin), impact, box, weapon, precise)
                    : normal.method_1026(planePoint.method_1020(origin));
        }

        boolean fixedPlacement() {
            return precise || planePoint != null;
        }
    }

    /**
     * The normal and the impact are stored in the target's body frame, rotated by its body yaw at
     * hit time, for use in effect.
     */
    private record PastCut(UUID attacker, int tick, class_243 bodyNormal, class_243 bodyImpact, Weapon weapon,
                           boolean fixedPlacement, double offset) {
    }

    private record ViewMotion(float yaw, float pitch) {
    }

    private record MeleeInput(ViewMotion motion, ViewAim aim, ViewAim serverAim, class_243 swipe,
                              ViewAim cameraAim) {
    }

    private record ViewAim(float yaw, float pitch) {
        boolean isValid() {
            // A pitch beyond ±90 degrees, or any non-finite component, makes the aim unusable for
            // every ray and plane calculation.
            return Float.isFinite(yaw) && Float.isFinite(pitch) && Math.abs(pitch) <= 90.0F;
        }

        class_243 direction() {
            return class_243.method_1030(pitch, yaw);
        }
    }

    private record MotionHint(int targetId, int tick, class_5321<class_1937> world,
                              ViewMotion motion, ViewAim aim, class_243 swipe, Weapon swipeWeapon,
                              ViewAim cameraAim) {
        boolean matches(class_3222 player, class_1309 target, int now) {
            // The target id, the world and an age of at most HINT_TICKS ticks must all agree; the
            // weapon is checked separately in meleeInput.
            return targetId == target.method_5628() && player.method_37908().method_27983().equals(world)
                    && now - tick <= HINT_TICKS;
        }
    }

    private record LookStep(int tick, float yawDelta, float pitchDelta) {
    }

    /**
     * Keeps the last yaw and pitch seen, plus the recent per-tick turns; sample adds turns and
     * consume turns them into one motion and empties the buffer.
     */
    private static final class LookHistory {
        private final Deque<LookStep> steps = new ArrayDeque<>();
        private class_5321<class_1937> world;
        private float yaw;
        private float pitch;

        void sample(class_3222 player, int now) {
            var currentWorld = player.method_37908().method_27983();
            float currentYaw = player.method_36454();
            float currentPitch = player.method_36455();
            // A world change, including the first sample when world is still null, clears the
            // steps and only stores the new reference angles.
            if (currentWorld.equals(world)) {
                // The yaw difference is wrapped, so turning from 179 to -179 records +2 degrees
                // rather than -358.
                float yawDelta = class_3532.method_15393(currentYaw - yaw);
                float pitchDelta = currentPitch - pitch;
                // Ticks with no turn add no step, so a still player's buffer empties by pruning
                // alone.
                if (Float.isFinite(yawDelta) && Float.isFinite(pitchDelta)
                        && (yawDelta != 0.0F || pitchDelta != 0.0F)) {
                    steps.addLast(new LookStep(now, yawDelta, pitchDelta));
                }
            } else {
                steps.clear();
            }
            while (!steps.isEmpty() && now - steps.getFirst().tick() > LOOK_TICKS) steps.removeFirst();
            world = currentWorld;
            yaw = currentYaw;
            pitch = currentPitch;
        }

        ViewMotion consume() {
            float yawDelta = 0.0F;
            float pitchDelta = 0.0F;
            if (!steps.isEmpty()) {
                int latest = steps.getLast().tick();
                for (LookStep step : steps) {
                    // Weights fall by 0.12 per tick of age behind the newest step. For example, 10
                    // degrees now plus 10 degrees two ticks earlier gives 10 + 7.6 = 17.6.
                    float weight = 1.0F - 0.12F * (latest - step.tick());
                    yawDelta += step.yawDelta() * weight;
                    pitchDelta += step.pitchDelta() * weight;
                }
            }
            // Clearing here makes each turn count for a single attack only; the next hit starts
            // from fresh samples.
            steps.clear();
            return new ViewMotion(class_3532.method_15363(yawDelta, -MAX_VIEW_DELTA, MAX_VIEW_DELTA),
                    class_3532.method_15363(pitchDelta, -MAX_VIEW_DELTA, MAX_VIEW_DELTA));
        }
    }
}
