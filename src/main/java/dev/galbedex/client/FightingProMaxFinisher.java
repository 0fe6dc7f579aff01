/*
 * Holds limb-break events reported through LimbBreakV1 briefly, keyed by entity UUID, so each
 * break's apply and notice actions either run normally or, when a finisher takes the entity, are
 * reduced to notices. deferBreak queues or absorbs a break. tick applies entries whose wait has
 * passed unless a slice is still pending, beforeCapture applies non-fatal ones early, and resolve
 * settles one entry either way. NOTIFIED remembers which parts already showed a notice per entity.
 */
package dev.galbedex.client;

import dev.galbedex.client.compat.LimbBreakV1;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntPredicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Holds back Fighting pro max limb breaks briefly so an Arc Slice finisher can absorb them. */
@Environment(EnvType.CLIENT)
public final class FightingProMaxFinisher {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    private static final boolean TRACE = Boolean.getBoolean("arc_slice.log_fragments");
    private static final int WAIT_TICKS = 2;
    /**
     * Bound for both maps: WAITING refuses new entities at the cap, while NOTIFIED evicts its
     * oldest entry.
     */
    private static final int MAX_TARGETS = 64;

    private static final Map<UUID, Breaks> WAITING = new LinkedHashMap<>();
    private static final Map<UUID, Set<String>> NOTIFIED = new LinkedHashMap<>();

    private FightingProMaxFinisher() {
    }

    /**
     * True means the break was queued or absorbed here; false means neither, including when no
     * level is loaded or the event lacks one of the accessors, which surfaces as
     * AbstractMethodError.
     */
    public static boolean deferBreak(LimbBreakV1 event, Runnable apply, Runnable notice) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return false;
        }
        int tick = GalbeDexClient.currentTick(level);
        final int id;
        final UUID uuid;
        final Set<String> lost;
        final String part;
        final boolean fatal;
        try {
            id = event.entityId();
            uuid = event.entityUuid();
            lost = Set.copyOf(event.lostParts());
            part = event.brokenPart();
            fatal = event.fatal();
        } catch (AbstractMethodError incompatibleVersion) {
            return false;
        }

        // A waiting entry for the same UUID with a different entity id or lost-part set is applied
        // at once and dropped, so its updates are never merged with the new state.
        Breaks breaks = WAITING.get(uuid);
        if (breaks != null && (breaks.id != id || !breaks.lost.equals(lost))) {
            resolve(uuid, false);
            breaks = null;
        }

        // An event with no broken part and nothing lost forgets earlier notices for the entity, so
        // later breaks notify again.
        if (part.isEmpty() && lost.isEmpty()) {
            NOTIFIED.remove(uuid);
            return false;
        }
        // With a finisher present the break is absorbed: only its notice runs, once per part, and
        // apply is not run.
        if (GalbeDexClient.hasFinisher(id, uuid)) {
            showOnce(uuid, part, notice);
            return true;
        }

        if (breaks == null) {
            if (part.isEmpty() || WAITING.size() >= MAX_TARGETS) {
                return false;
            }
            // Expiry is WAIT_TICKS after the current tick: an entry created at tick 100 expires at
            // 102.
            breaks = new Breaks(id, tick + WAIT_TICKS, lost);
            WAITING.put(uuid, breaks);
        }

        // fatal stays set once any update reports it, and putIfAbsent keeps the first update for
        // each part.
        breaks.fatal |= fatal;
        breaks.updates.putIfAbsent(part, new Update(apply, notice));
        return true;
    }

    private static void showOnce(UUID uuid, String part, Runnable notice) {
        if (part.isEmpty()) {
            return;
        }
        // When full, evicts the entity inserted earliest, since LinkedHashMap iterates in
        // insertion order.
        if (NOTIFIED.size() >= MAX_TARGETS && !NOTIFIED.containsKey(uuid)) {
            NOTIFIED.remove(NOTIFIED.keySet().iterator().next());
        }
        // add returns false for a part already noticed, so notice runs at most once per entity and
        // part.
        if (NOTIFIED.computeIfAbsent(uuid, ignored -> new LinkedHashSet<>()).add(part)) {
            notice.run();
        }
    }

    static void beforeCapture(class_1297 entity) {
        Breaks breaks = WAITING.get(entity.method_5667());
        // Non-fatal breaks are applied before the entity is captured.
        if (breaks != null && !breaks.fatal) {
            resolve(entity.method_5667(), false);
        }
    }

    /**
     * Removes the entry first; sliced replaces every queued apply with its notice, otherwise all
     * queued apply actions run in insertion order.
     */
    static void resolve(UUID uuid, boolean sliced) {
        Breaks breaks = WAITING.remove(uuid);
        if (breaks == null) {
            return;
        }
        if (sliced) {
            breaks.updates.forEach((part, update) -> showOnce(uuid, part, update.notice));
            if (TRACE) {
                LOGGER.info(
                        "Arc Slice merged Fighting pro max death id={} updates={}",
                        breaks.id,
                        breaks.updates.size()
                );
            }
            return;
        }
        breaks.updates.values().forEach(update -> update.apply.run());
    }

    static void tick(int tick, IntPredicate awaitingSlice) {
        // Iterates a copy of the keys because resolve removes entries from WAITING.
        for (UUID uuid : List.copyOf(WAITING.keySet())) {
            Breaks breaks = WAITING.get(uuid);
            // Expired breaks are applied unless a slice is still expected for the entity.
            if (breaks.expiry <= tick && !awaitingSlice.test(breaks.id)) {
                resolve(uuid, false);
            }
        }
    }

    static void clear() {
        WAITING.clear();
        NOTIFIED.clear();
    }

    @Environment(EnvType.CLIENT)
    private record Update(Runnable apply, Runnable notice) {
    }

    @Environment(EnvType.CLIENT)
    private static final class Breaks {
        final int id;
        final int expiry;
        final Set<String> lost;
        final Map<String, Update> updates = new LinkedHashMap<>();
        boolean fatal;

        Breaks(int id, int expiry, Set<String> lost) {
            this.id = id;
            this.expiry = expiry;
            this.lost = lost;
        }
    }
}
