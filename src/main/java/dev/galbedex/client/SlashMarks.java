/*
 * Keeps slash marks received from packets, grouped by entity id, and draws them as fading red
 * ribbons with blood drips on each entity's surface. receive adds or replaces marks, and tick
 * expires them and drops targets whose entity died or no longer matches its id. In each frame,
 * beginFrame clears the visible list, prepare records where each tracked entity is drawn and may
 * recapture its surface, and render then emits quads for the targets prepared since. A capture
 * traces each mark's plane across faces from ModelCapture, or across a box sized from the entity
 * when that capture yields no faces. historicalAdjustments lets a SliceEffect reuse the offset
 * correction a matching mark found.
 */
package dev.galbedex.client;

import dev.galbedex.SlashMark;
import dev.galbedex.SliceEffect;
import dev.galbedex.client.mesh.CutAnatomy;
import dev.galbedex.client.mesh.SliceMesh;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_898;

import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Persistent packet-tracked slashes attached to living entities. */
@Environment(EnvType.CLIENT)
final class SlashMarks {
    private static final Logger LOGGER = LoggerFactory.getLogger("Arc Slice");
    /**
     * Read from the system property arc_slice.log_fragments; it gates every info log in this
     * class.
     */
    private static final boolean LOG_FRAGMENTS = Boolean.getBoolean("arc_slice.log_fragments");

    /**
     * When this many ids are tracked, receive evicts the entry that was inserted first, because
     * the map keeps insertion order.
     */
    private static final int MAX_TARGETS = 12;
    private static final int MAX_MARKS_PER_TARGET = 6;
    /**
     * Budget shared by all targets; tick resets it, so captures beyond six in one tick wait for a
     * later tick.
     */
    private static final int CAPTURES_PER_TICK = 6;
    private static final int CAPTURE_INTERVAL = 2;
    /**
     * Fade stays at 1 until the last 32 of the 80 ticks, then falls linearly: at 64 elapsed ticks,
     * (80 - 64) / 32 = 0.5.
     */
    private static final int FADE_TICKS = 32;
    private static final int LIFETIME_TICKS = 80;
    /**
     * Thresholds for Mark.matches: the absolute dot product of the normals must exceed 0.996, and
     * the offsets must lie within 0.055 after the sign flip.
     */
    private static final double MATCH_NORMAL = 0.996;
    private static final double MATCH_OFFSET = 0.055;
    /**
     * Uses a white texture, so the vertex colours set in emit decide the tint on their own.
     */
    private static final class_1921 BLOOD = class_1921.method_24294(
            new class_2960("arc_slice", "textures/effect/white.png"), false);
    private static final int CUT_CORE = 0x570710;
    private static final int CUT_EDGE = 0x8A1D2A;
    private static final int DRIP_TRAIL = 0x71121C;
    private static final int DRIP_TIP = 0x620812;

    private final Map<Integer, Target> targets = new LinkedHashMap<>();
    /**
     * Holds the targets prepared since the last beginFrame; render draws only these.
     */
    private final List<Target> visible = new ArrayList<>();
    private int capturesThisTick;

    void receive(class_638 world, SlashMark packet, int tick, boolean viewAligned) {
        // A null entity is accepted, so a mark can arrive before its entity is known; prepare
        // binds it later by origin.
        class_1297 current = world.method_8469(packet.entityId());
        if (current != null && (!(current instanceof class_1309)
                || !current.method_5805() || current.method_19538().method_1025(packet.origin()) > 64.0)) {
            return;
        }
        Target target = targets.get(packet.entityId());
        // A new Target is built when none exists or when the id now resolves to a different
        // entity, or to none, than the stored one.
        if (target == null || (target.entity != null && current != target.entity)) {
            target = new Target((class_1309) current, packet.origin());
            // Eviction happens only when a new key is added, never when an existing id is
            // replaced.
            if (!targets.containsKey(packet.entityId()) && targets.size() >= MAX_TARGETS) {
                targets.remove(targets.keySet().iterator().next());
            }
            targets.put(packet.entityId(), target);
        }
        if (target.entity == null && current instanceof class_1309 living) target.entity = living;
        // Rotates the packet normal by the body yaw and normalizes it, so later matching compares
        // unit vectors in the body frame.
        class_243 bodyNormal = packet.normal().method_1024((float) Math.toRadians(packet.bodyYaw())).method_1029();
        // A new hit on nearly the same plane replaces the old mark instead of stacking beside it.
        target.marks.removeIf(existing -> existing.matches(bodyNormal, packet.offset()));
        if (target.marks.size() >= MAX_MARKS_PER_TARGET) target.marks.remove(0);
        target.marks.add(new Mark(packet, bodyNormal, tick, viewAligned));
        // Dirty forces a capture at the next prepare, even before CAPTURE_INTERVAL has passed.
        target.dirty = true;
    }

    void tick(class_638 world, int tick) {
        capturesThisTick = 0;
        targets.entrySet().removeIf(entry -> {
            Target target = entry.getValue();
            // Marks expire first, so a target whose marks all ran out is removed in the same pass.
            target.marks.removeIf(mark -> tick - mark.startTick >= LIFETIME_TICKS);
            if (target.entity != null && !target.entity.method_5805()) {
                if (LOG_FRAGMENTS) LOGGER.info("Arc Slice slash cleared on death id={}", entry.getKey());
                return true;
            }
            if (target.marks.isEmpty()) {
                if (LOG_FRAGMENTS && target.entity != null && world.method_8469(entry.getKey()) == target.entity) {
                    LOGGER.info("Arc Slice slash expired id={}", entry.getKey());
                }
                return true;
            }
            // Drops a bound target whose id now resolves to another entity or to none; unbound
            // targets stay until their marks expire.
            return target.entity != null && world.method_8469(entry.getKey()) != target.entity;
        });
    }

    void removeOnDeath(int entityId) {
        Target removed = targets.remove(entityId);
        if (removed != null) {
            // Also removed from visible, so a render later in the same frame does not draw it.
            visible.remove(removed);
            if (LOG_FRAGMENTS) LOGGER.info("Arc Slice slash cleared on death id={}", entityId);
        }
    }

    /**
     * Returns one value per effect plane, all zero unless a match is found; index 0 is never
     * filled because the loop starts at 1. Each later plane is rotated into the body frame, and
     * marks are scanned newest first. The first live mark whose packet plane aligns above 0.999
     * and lies within 0.002 in offset gives its grazingAdjustment, flipped when the normals
     * oppose. Example: alignment -0.9995 gives sign -1, so offset 0.3 is compared as -0.3.
     */
    double[] historicalAdjustments(SliceEffect effect, class_1297 entity, int tick) {
        double[] adjustments = new double[effect.planes().size()];
        Target target = targets.get(effect.entityId());
        if (entity == null || target == null || target.entity != entity || !Float.isFinite(effect.bodyYaw())) {
            return adjustments;
        }

        float bodyRadians = (float) Math.toRadians(effect.bodyYaw());
        for (int i = 1; i < adjustments.length; i++) {
            SliceEffect.Plane plane = effect.planes().get(i);
            class_243 bodyNormal = plane.normal().method_1024(bodyRadians);
            for (int j = target.marks.size() - 1; j >= 0; j--) {
                Mark mark = target.marks.get(j);
                if (tick - mark.startTick >= LIFETIME_TICKS) continue;
                double alignment = mark.packetBodyPlane.normal().method_1026(bodyNormal);
                double sign = Math.signum(alignment);
                if (Math.abs(alignment) > 0.999
                        && Math.abs(plane.offset() * sign - mark.packetBodyPlane.offset()) <= 0.002) {
                    adjustments[i] = mark.grazingAdjustment * sign;
                    break;
                }
            }
        }
        return adjustments;
    }

    void clear() {
        targets.clear();
        visible.clear();
        capturesThisTick = 0;
    }

    void beginFrame() {
        // A null framePosition tells prepare that the target is not yet placed this frame.
        for (Target target : visible) target.framePosition = null;
        visible.clear();
    }

    /** Records the entity's frame placement and recaptures its model within a per-tick budget. */
    void prepare(class_898 dispatcher, class_1309 entity, double x, double y, double z,
                 float yaw, float tickDelta, int light, int tick, class_243 cameraPosition) {
        Target target = targets.get(entity.method_5628());
        // A non-null framePosition means the target was already prepared this frame, which stops
        // it being added to visible twice.
        if (target == null || target.framePosition != null || !entity.method_5805() || entity.method_5767()) return;
        // x, y and z form an offset whose squared length is tested, so targets more than 64 units
        // away are skipped.
        if (x * x + y * y + z * z > 4096.0) return;
        // Binds an unbound target to the first living entity with this id found near the origin
        // the packet reported.
        if (target.entity == null && entity.method_19538().method_1025(target.expectedOrigin) <= 64.0) {
            target.entity = entity;
        }
        if (target.entity != entity) return;

        target.framePosition = new class_243(x, y, z);
        // Interpolates between field_6220 and field_6283 by tickDelta, giving the yaw for this
        // frame.
        target.frameYaw = class_3532.method_17821(tickDelta, entity.field_6220, entity.field_6283);
        target.frameLight = light;
        visible.add(target);

        // A capture needs the target to be dirty or at least CAPTURE_INTERVAL ticks old. It also
        // needs no capture for this target in this tick and room in the shared budget; otherwise
        // the old lines are drawn with a yaw correction in render.
        boolean needsCapture = target.dirty || tick - target.captureTick >= CAPTURE_INTERVAL;
        if (!needsCapture || target.captureTick == tick || capturesThisTick >= CAPTURES_PER_TICK) return;
        // The frame origin is cameraPosition plus the frame offset, which Mark.capture uses to
        // rebase packet offsets.
        capture(dispatcher, entity, yaw, tickDelta, light, tick, target,
                cameraPosition.method_1019(target.framePosition));
    }

    private void capture(class_898 dispatcher, class_1309 entity, float yaw, float tickDelta,
                         int light, int tick, Target target, class_243 frameOrigin) {
        // Counted before the attempt, so a capture that fails still uses up budget.
        capturesThisTick++;
        List<SliceMesh.Face> faces = List.of();
        // Once useBounds is true it is never cleared, so model capture is not tried again for this
        // target.
        if (!target.useBounds) {
            try {
                faces = ModelCapture.snapshot(dispatcher, entity, yaw, tickDelta, light);
            } catch (RuntimeException error) {
                LOGGER.debug("Arc Slice slash could not capture renderer for id={}", entity.method_5628(), error);
            }
            // An exception leaves faces empty, so a failed capture also switches the target to the
            // bounds box.
            target.useBounds = faces.isEmpty();
        }
        if (target.useBounds) faces = boundsFaces(entity);

        double width = markWidth(entity);
        boolean hasBlood = CutAnatomy.hasBlood(entity);
        for (Mark mark : target.marks) {
            // Contact-plane resolution is allowed only on real mesh faces, not on the bounds box.
            mark.capture(faces, frameOrigin, target.frameYaw, !target.useBounds);
            mark.drips = hasBlood ? SlashMarkBlood.select(mark.lines, faces, width, mark.heavy) : List.of();
        }
        target.captureTick = tick;
        // The yaw at capture time is kept so render can rotate stale lines by the yaw change since
        // then.
        target.captureYaw = target.frameYaw;
        target.dirty = false;
    }

    void render(class_4587 matrices, class_4597 consumers, int tick, float tickDelta) {
        if (visible.isEmpty()) return;
        class_4588 consumer = consumers.getBuffer(BLOOD);
        for (Target target : visible) {
            if (target.entity == null || !target.entity.method_5805()) continue;
            class_243 relative = target.framePosition;
            // Lines were traced at captureYaw; rotating them by the difference keeps them on the
            // body. Example: captured at 10 and drawn at 30 gives -20 degrees.
            float yawChange = class_3532.method_15393(target.captureYaw - target.frameYaw);
            float yawRadians = (float) Math.toRadians(yawChange);
            // Negating the entity offset gives the camera relative to the entity; rotating it back
            // by the yaw puts it in line space for view-aligned lifting.
            class_243 localCamera = relative.method_22882().method_1024(-yawRadians);
            // Every push here is matched by the pop after the mark loop.
            matrices.method_22903();
            matrices.method_22904(relative.field_1352, relative.field_1351, relative.field_1350);
            matrices.method_22907(new Quaternionf().rotationY(yawRadians));
            class_4587.class_4665 entry = matrices.method_23760();
            double width = markWidth(target.entity);
            for (Mark mark : target.marks) {
                // tickDelta is added so the fade and drip growth move smoothly between ticks.
                float elapsed = tick - mark.startTick + tickDelta;
                if (mark.lines.isEmpty() || elapsed >= LIFETIME_TICKS) continue;
                float fade = class_3532.method_15363((LIFETIME_TICKS - elapsed) / FADE_TICKS, 0f, 1f);
                for (SliceMesh.Trace line : mark.lines) {
                    renderLine(consumer, entry, line, mark.viewAligned ? localCamera : null,
                            width, fade, mark.heavy, target.frameLight);
                }
                for (SlashMarkBlood.Drip drip : mark.drips) {
                    renderDrip(consumer, entry, drip, elapsed, fade, target.frameLight);
                }
                if (!mark.reported && LOG_FRAGMENTS) {
                    mark.reported = true;
                    LOGGER.info("Arc Slice slash rendered id={} surface={} drips={} heavy={}",
                            target.entity.method_5628(), target.useBounds ? "bounds" : "mesh",
                            mark.drips.size(), mark.heavy);
                }
            }
            matrices.method_22909();
        }
    }

    private static double markWidth(class_1309 entity) {
        // Scales with entity width within 0.022 to 0.064: width 0.6 gives 0.0348, while width 1.4
        // would give 0.0812 and is held at 0.064.
        return class_3532.method_15350(entity.method_17681() * 0.058, 0.022, 0.064);
    }

    private static void renderLine(
            class_4588 consumer, class_4587.class_4665 entry, SliceMesh.Trace line,
            class_243 localCamera, double width, float fade, boolean heavy, int light) {
        // Draws three bands across the line: two outer bands fade from alpha 0 at the outer edge
        // to edgeAlpha at the core, and a solid core band lies between. Heavy marks get a wider
        // core, 0.37 of the width instead of 0.28.
        class_243 normal = line.normal();
        class_243 start = liftTracePoint(line.start(), normal, localCamera);
        class_243 end = liftTracePoint(line.end(), normal, localCamera);
        // Crossing the surface normal with the line direction gives the sideways axis along which
        // the bands are offset.
        class_243 right = normal.method_1036(line.end().method_1020(line.start())).method_1029();
        class_243 edge = right.method_1021(width);
        class_243 core = right.method_1021(width * (heavy ? 0.37 : 0.28));
        int edgeAlpha = Math.round(0x8C * fade);
        int coreAlpha = Math.round(0xF3 * fade);
        ribbon(consumer, entry, start.method_1020(edge), end.method_1020(edge), end.method_1020(core),
                start.method_1020(core), CUT_EDGE, 0, edgeAlpha, normal, light);
        ribbon(consumer, entry, start.method_1019(core), end.method_1019(core), end.method_1019(edge),
                start.method_1019(edge), CUT_EDGE, edgeAlpha, 0, normal, light);
        ribbon(consumer, entry, start.method_1020(core), end.method_1020(core), end.method_1019(core),
                start.method_1019(core), CUT_CORE, coreAlpha, coreAlpha, normal, light);
    }

    private static class_243 liftTracePoint(class_243 point, class_243 normal, class_243 localCamera) {
        // Without a camera the point is pushed along the surface normal; for view-aligned marks it
        // is pushed toward the camera. Either way the quad sits just off the traced surface.
        class_243 direction = localCamera == null ? normal : localCamera.method_1020(point).method_1029();
        return point.method_1019(direction.method_1021(0.005));
    }

    private static void renderDrip(
            class_4588 consumer, class_4587.class_4665 entry, SlashMarkBlood.Drip drip,
            float elapsed, float fade, int light) {
        double pixel = drip.pixel();
        // Growth starts at 0.48 of the full length and reaches 1 after 7.8 ticks of elapsed time.
        double progress = class_3532.method_15350(0.48 + elapsed / 15.0, 0.48, 1.0);
        // Snaps the length down to whole pixels, never below 1.65 pixels and never above
        // drip.length. Example: length 0.1, pixel 0.02 and elapsed 0 give floor(0.048 / 0.02) = 2,
        // so the length is 0.04.
        double length = Math.min(drip.length(), Math.max(pixel * 1.65,
                Math.floor(drip.length() * progress / pixel) * pixel));
        // Lifted 0.007, a little more than the 0.005 used for line points.
        class_243 anchor = drip.anchor().method_1019(drip.normal().method_1021(0.007));
        // Draws a narrow trail down to 1.25 pixels above the end, a wide bulge up to 0.36 pixels
        // above the end, then a narrower tip. For length 0.04 and pixel 0.02, top is 0.015 and tip
        // is 0.0328.
        double top = length - pixel * 1.25;
        double tip = length - pixel * 0.36;
        dripRow(consumer, entry, drip, anchor, 0, top, pixel * 0.36, DRIP_TRAIL, Math.round(0xCC * fade), light);
        dripRow(consumer, entry, drip, anchor, top, tip, pixel * 0.88, DRIP_TIP, Math.round(0xF2 * fade), light);
        dripRow(consumer, entry, drip, anchor, tip, length, pixel * 0.48, DRIP_TIP, Math.round(0xE3 * fade), light);
    }

    private static void dripRow(
            class_4588 consumer, class_4587.class_4665 entry, SlashMarkBlood.Drip drip,
            class_243 anchor, double from, double to, double halfWidth, int rgb,
            int alpha, int light) {
        // Spans from..to along drip.down and plus or minus halfWidth along drip.across.
        class_243 upper = anchor.method_1019(drip.down().method_1021(from));
        class_243 lower = anchor.method_1019(drip.down().method_1021(to));
        class_243 half = drip.across().method_1021(halfWidth);
        ribbon(consumer, entry, upper.method_1020(half), lower.method_1020(half), lower.method_1019(half),
                upper.method_1019(half), rgb, alpha, alpha, drip.normal(), light);
    }

    private static void ribbon(
            class_4588 consumer, class_4587.class_4665 entry, class_243 a, class_243 b,
            class_243 c, class_243 d, int rgb, int leftAlpha, int rightAlpha, class_243 normal, int light) {
        // The first two vertices take leftAlpha and the last two take rightAlpha, so alpha changes
        // across the ribbon's width.
        emit(consumer, entry, a, rgb, leftAlpha, normal, light);
        emit(consumer, entry, b, rgb, leftAlpha, normal, light);
        emit(consumer, entry, c, rgb, rightAlpha, normal, light);
        emit(consumer, entry, d, rgb, rightAlpha, normal, light);
    }

    private static void emit(class_4588 consumer, class_4587.class_4665 entry, class_243 position,
                             int rgb, int alpha, class_243 normal, int light) {
        // Splits the 24-bit colour into channels, and fixed UV 0.5 samples one texel of the white
        // texture.
        consumer.method_22918(entry.method_23761(), (float) position.field_1352, (float) position.field_1351,
                        (float) position.field_1350)
                .method_1336(rgb >> 16, rgb >> 8 & 0xff, rgb & 0xff, alpha)
                .method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_22916(light)
                .method_23763(entry.method_23762(), (float) normal.field_1352, (float) normal.field_1351,
                        (float) normal.field_1350)
                .method_1344();
    }

    private static List<SliceMesh.Face> boundsFaces(class_1309 entity) {
        // Builds a box from the feet up: half-size is 0.47 of the width and height is 0.96 of the
        // entity's height. Width 0.6 and height 1.8 give r = 0.282 and top = 1.728.
        double r = entity.method_17681() * 0.47;
        double top = entity.method_17682() * 0.96;
        class_243 a = new class_243(-r, 0, -r);
        class_243 b = new class_243(r, 0, -r);
        class_243 c = new class_243(r, 0, r);
        class_243 d = new class_243(-r, 0, r);
        class_243 e = a.method_1031(0, top, 0);
        class_243 f = b.method_1031(0, top, 0);
        class_243 g = c.method_1031(0, top, 0);
        class_243 h = d.method_1031(0, top, 0);
        return List.of(
                boundsFace(a, b, c, d), boundsFace(e, h, g, f), boundsFace(a, e, f, b),
                boundsFace(b, f, g, c), boundsFace(c, g, h, d), boundsFace(d, h, e, a));
    }

    private static SliceMesh.Face boundsFace(class_243 a, class_243 b, class_243 c, class_243 d) {
        // Vertices are opaque white with a zero normal; only their positions matter for tracing.
        return new SliceMesh.Face(null, List.of(a, b, c, d).stream().map(position ->
                new SliceMesh.Vertex(position, 0, 0, 255, 255, 255, 255,
                        0, 0, class_243.field_1353)).toList());
    }

    @Environment(EnvType.CLIENT)
    private static final class Target {
        private final List<Mark> marks = new ArrayList<>();
        /**
         * The origin from the packet, used by prepare to bind an entity that was unknown when the
         * mark arrived.
         */
        private final class_243 expectedOrigin;
        private class_1309 entity;
        /**
         * Null when the target is not prepared in the current frame.
         */
        private class_243 framePosition;
        private float frameYaw;
        private int frameLight;
        private float captureYaw;
        /**
         * Starts at -CAPTURE_INTERVAL so the interval test already passes at tick 0.
         */
        private int captureTick = -CAPTURE_INTERVAL;
        private boolean useBounds;
        private boolean dirty;

        private Target(class_1309 entity, class_243 expectedOrigin) {
            this.entity = entity;
            this.expectedOrigin = expectedOrigin;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Mark {
        /**
         * The plane as received, never changed; matching and historicalAdjustments compare against
         * it.
         */
        private final SliceMesh.Plane packetBodyPlane;
        private final boolean viewAligned;
        private final boolean heavy;
        private final int startTick;
        private SliceMesh.Plane bodyPlane;
        /**
         * Holds the packet for a view-aligned mark until a trace finds lines; after that the mark
         * keeps only a body plane.
         */
        private SlashMark pendingWorldPlane;
        private List<SliceMesh.Trace> lines = List.of();
        private List<SlashMarkBlood.Drip> drips = List.of();
        private boolean reportedAlignment;
        private boolean reported;
        /**
         * The resolved offset minus the rebased offset, set only when contact resolution produced
         * lines.
         */
        private double grazingAdjustment;

        private Mark(SlashMark packet, class_243 bodyNormal, int startTick, boolean viewAligned) {
            this.packetBodyPlane = new SliceMesh.Plane(bodyNormal, packet.offset());
            this.bodyPlane = packetBodyPlane;
            this.viewAligned = viewAligned;
            this.pendingWorldPlane = viewAligned ? packet : null;
            this.heavy = packet.heavy();
            this.startTick = startTick;
        }

        private void capture(List<SliceMesh.Face> faces, class_243 frameOrigin,
                             float frameYaw, boolean capturedMesh) {
            float yawRadians = (float) Math.toRadians(frameYaw);
            SlashMark pending = pendingWorldPlane;
            // A settled mark rotates its body normal by minus the frame yaw into the captured
            // model's frame.
            if (pending == null) {
                lines = SliceMesh.trace(faces, new SliceMesh.Plane(
                        bodyPlane.normal().method_1024(-yawRadians), bodyPlane.offset()));
                return;
            }
            class_243 normal = pending.normal();
            class_243 originShift = pending.origin().method_1020(frameOrigin);
            // Rebases the offset from the packet origin to the frame origin. Example: normal
            // (1,0,0), offset 0.2 and shift (0.1,0,0) give 0.3.
            double rebasedOffset = pending.offset() + normal.method_1026(originShift);
            double offset = rebasedOffset;
            if (capturedMesh && pending.contact() != null) {
                SliceMesh.Plane resolved = SliceMesh.resolveContactPlane(faces,
                        new SliceMesh.Plane(normal, pending.offset()), pending.contact().point(),
                        pending.contact().direction(), originShift);
                offset = resolved.offset();
                lines = SliceMesh.trace(faces, resolved);
                if (!lines.isEmpty()) grazingAdjustment = offset - rebasedOffset;
            } else {
                lines = SliceMesh.trace(faces, new SliceMesh.Plane(normal, offset));
                // When the rebased plane misses, it retries with the raw packet offset.
                if (lines.isEmpty() && offset != pending.offset()) {
                    offset = pending.offset();
                    lines = SliceMesh.trace(faces, new SliceMesh.Plane(normal, offset));
                }
            }
            if (!lines.isEmpty()) {
                // Rotating by plus the yaw turns the world plane into a body plane, so later
                // captures take the settled path above.
                bodyPlane = new SliceMesh.Plane(normal.method_1024(yawRadians), offset);
                pendingWorldPlane = null;
            }
            // Logs the first attempt, and logs again on the capture that resolves the plane.
            if (LOG_FRAGMENTS && (!reportedAlignment || pendingWorldPlane == null)) {
                reportedAlignment = true;
                LOGGER.info("Arc Slice slash view alignment id={} packetYaw={} frameYaw={} rebasedOffset={} appliedOffset={} lines={}",
                        pending.entityId(), pending.bodyYaw(), frameYaw,
                        rebasedOffset, offset, lines.size());
            }
        }

        private boolean matches(class_243 normal, double candidateOffset) {
            double alignment = packetBodyPlane.normal().method_1026(normal);
            // Opposed normals describe the same plane when the offset is negated. Example:
            // alignment -0.998 with candidate 0.4 is compared as -0.4.
            return Math.abs(alignment) > MATCH_NORMAL
                    && Math.abs(packetBodyPlane.offset() - candidateOffset * Math.signum(alignment)) <= MATCH_OFFSET;
        }
    }
}
