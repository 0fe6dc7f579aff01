/*
 * Keeps short-lived wound marks for living entities hit by slices and bakes them into the entity's
 * model while it renders. receive turns each hit into a Mark on a per-entity Target, storing point
 * and outward direction turned by the body yaw at the hit. tick expires marks and drops targets
 * that are empty or whose entity is gone. render captures the faces the normal renderer emits,
 * deforms them with the marks and replays them. Targets are keyed by entity id in insertion order,
 * so the oldest is evicted first.
 */
package dev.galbedex.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.galbedex.WoundHit;
import dev.galbedex.WoundStyle;
import dev.galbedex.client.mesh.SliceMesh;
import dev.galbedex.client.mesh.WoundMesh;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_897;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
final class Wounds {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    private static final boolean LOG_FRAGMENTS = Boolean.getBoolean("arc_slice.log_fragments");
    private static final int LIFE_TICKS = 110;
    private static final int MAX_TARGETS = 12;
    private static final int MAX_WOUNDS_PER_TARGET = 5;
    /**
     * Eight blocks squared: an entity must be this close to the hit origin for the hit to apply to
     * it.
     */
    private static final double MATCH_DISTANCE_SQUARED = 64.0;
    private final Map<Integer, Target> targets = new LinkedHashMap<>();

    void receive(class_638 world, WoundHit hit, int tick) {
        class_1297 entity = world.method_8469(hit.entityId());
        // An entity not loaded yet is still accepted; its Target starts unbound and render later
        // binds the first entity with that id near the origin.
        if (entity != null && (!(entity instanceof class_1309) || entity.method_31481()
                || entity.method_19538().method_1025(hit.origin()) > MATCH_DISTANCE_SQUARED)) return;
        Target target = targets.get(hit.entityId());
        // A Target already bound to a different entity under the same id is replaced, dropping its
        // old marks.
        if (target == null || (target.entity != null && entity != target.entity)) {
            // Evicts the oldest inserted id only when a new id arrives at the cap of 12; replacing
            // an existing id keeps the count.
            if (target == null && targets.size() >= MAX_TARGETS) targets.remove(targets.keySet().iterator().next());
            target = new Target((class_1309) entity, hit.origin());
            targets.put(hit.entityId(), target);
        }
        if (target.entity == null && entity instanceof class_1309 living) {
            target.entity = living;
        }
        // At five marks the oldest is dropped before the new one is added.
        if (target.marks.size() >= MAX_WOUNDS_PER_TARGET) target.marks.remove(0);
        // Rotating by the hit-time yaw here and by minus the current yaw in render cancels when
        // the body has not turned, so marks keep their place on the body as it turns.
        double rotation = Math.toRadians(hit.bodyYaw());
        target.marks.add(new Mark(hit.point().method_1024((float) rotation),
            hit.outward().method_1024((float) rotation), hit.style(), hit.damage(), tick + LIFE_TICKS));
    }

    void tick(class_638 world, int tick) {
        targets.entrySet().removeIf(entry -> {
            Target target = entry.getValue();
            // A mark lives while tick is below its expiry, 110 ticks after receipt.
            target.marks.removeIf(mark -> mark.expiry <= tick);
            // Unbound targets last until their marks expire; bound ones also go once the entity is
            // removed or the id maps to another entity.
            return target.marks.isEmpty() || (target.entity != null
                && (target.entity.method_31481() || world.method_8469(entry.getKey()) != target.entity));
        });
    }

    void clear() {
        targets.clear();
    }

    void remove(int entityId) {
        targets.remove(entityId);
    }

    boolean render(class_897<?> renderer, class_1309 entity, float yaw, float tickDelta,
                   class_243 rendererOffset, class_4587 matrices, class_4597 vertexProvider,
                   int light, Operation<Void> render) {
        Target target = targets.get(entity.method_5628());
        // Targets whose capture failed once are skipped from then on, as are invisible or removed
        // entities.
        if (target == null || target.captureUnsupported || entity.method_5767()
                || entity.method_31481()) return false;
        if (target.entity == null && entity.method_19538().method_1025(target.origin) <= MATCH_DISTANCE_SQUARED) {
            target.entity = entity;
        }
        if (target.entity != entity) return false;

        // The original render call writes into this capture; its faces are read back and replayed
        // below.
        ModelCapture capture = new ModelCapture(vertexProvider, matrices.method_23760());
        try {
            render.call(renderer, entity, yaw, tickDelta, matrices, capture, light);
        } catch (ClassCastException error) {
            // Renderers that cast the vertex provider to its own type cannot be
            // captured. Never replay a partially captured model.
            target.captureUnsupported = true;
            LOGGER.debug("Arc Slice wound renderer requires its original vertex provider id={}",
                entity.method_5628(), error);
            return false;
        }
        List<SliceMesh.Face> originalFaces = capture.faces();
        List<SliceMesh.Face> faces = originalFaces;
        if (!originalFaces.isEmpty()) {
            // Frame-interpolated body yaw, negated, undoing the rotation applied in receive.
            float bodyYaw = (float) -Math.toRadians(class_3532.method_17821(
                tickDelta, entity.field_6220, entity.field_6283));
            List<WoundMesh.Stamp> stamps = target.marks.stream()
                .map(mark -> new WoundMesh.Stamp(mark.point.method_1024(bodyYaw).method_1020(rendererOffset),
                    mark.outward.method_1024(bodyYaw), mark.style, mark.damage)).toList();
            try {
                faces = WoundMesh.apply(originalFaces, stamps, SliceAnimation.SURFACE);
            } catch (RuntimeException error) {
                // When deformation throws, the undeformed faces are still replayed this frame and
                // capture is skipped afterwards.
                target.captureUnsupported = true;
                LOGGER.debug("Arc Slice could not deform captured wound geometry id={}",
                    entity.method_5628(), error);
            }
        }
        capture.replay(faces);
        // faces differs from originalFaces only when deformation succeeded; each mark is then
        // logged once.
        if (LOG_FRAGMENTS && faces != originalFaces) {
            for (Mark mark : target.marks) {
                if (mark.reported) continue;
                mark.reported = true;
                LOGGER.info("Arc Slice wound rendered id={} style={} faces={}",
                    entity.method_5628(), mark.style, faces.size());
            }
        }
        return true;
    }

    @Environment(EnvType.CLIENT)
    private static final class Target {
        /**
         * Oldest first; receive removes index 0 at the cap.
         */
        private final List<Mark> marks = new ArrayList<>();
        /**
         * Hit origin used to bind an entity that was not loaded when the hit arrived.
         */
        private final class_243 origin;
        private class_1309 entity;
        private boolean captureUnsupported;

        private Target(class_1309 entity, class_243 origin) {
            this.entity = entity;
            this.origin = origin;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Mark {
        private final class_243 point;
        private final class_243 outward;
        private final WoundStyle style;
        private final float damage;
        private final int expiry;
        private boolean reported;

        private Mark(class_243 point, class_243 outward, WoundStyle style, float damage, int expiry) {
            this.point = point;
            this.outward = outward;
            this.style = style;
            this.damage = damage;
            this.expiry = expiry;
        }
    }
}
