/*
 * Builds and draws a short glowing, darkening seam effect along the cut faces of sliced mesh
 * pieces. create extracts the boundary edges of each piece's cut-face cap, orders them along the
 * slice tangent and turns them into seams with normalized start and end positions; render then
 * grows those seams over time, draws a black core and layered coloured bands as camera-facing
 * strips, and hands some seams to CutRefraction for a distortion pass. An instance is immutable;
 * all time dependence comes from the elapsed ticks passed to render, and nothing is drawn once
 * PREPARE_TICKS (24) is reached.
 */
package dev.galbedex.client;

import dev.galbedex.SliceEffect;
import dev.galbedex.client.mesh.SliceMesh;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

@Environment(EnvType.CLIENT)
final class CutFlash {
    private static final int BLACKENED_TICK = 9;
    private static final int BLACK_CORE_HOLD_TICKS = 10;

    private static final int BURST_TICKS = 5;
    private static final int BURST_START_TICK = BLACKENED_TICK + BLACK_CORE_HOLD_TICKS;
    /**
     * Total lifetime in ticks: darkening ends at 9, the black core holds for 10 more, and the
     * burst then runs from tick 19 to tick 24.
     */
    static final int PREPARE_TICKS = BURST_START_TICK + BURST_TICKS;
    private static final double REFRACTION_WIDTH_SCALE = 1.30;
    /**
     * Caps on seams kept per flash and on seams offered for refraction per frame, bounding vertex
     * and distortion work.
     */
    private static final int MAX_EDGES = 192;
    private static final int MAX_OPTICAL_EDGES = 40;
    private static final double EPSILON = 1.0E-6;

    private static final class_1921 GLOW =
            class_1921.method_42599(
                    new class_2960("arc_slice", "textures/effect/white.png"), false);
    private static final class_1921 DARK =
            class_1921.method_24293(
                    new class_2960("arc_slice", "textures/effect/black.png"), false);

    private static final int AMBER = 0xFF8835;
    private static final int GOLD = 0xFFD095;
    private static final int WHITE = 0xFFFCF0;
    private static final int VIOLET = 0xB987FF;
    private static final int ICE = 0xC4CBFF;

    private final class_243 origin;
    private final double radius;
    private final List<Seam> seams;

    private CutFlash(class_243 origin, double radius, List<Seam> seams) {
        this.origin = origin;
        this.radius = radius;
        this.seams = seams;
    }

    static void register() {
        CutRefraction.register();
    }

    /**
     * Each segment's endpoints are projected onto the normalized tangent and rescaled to 0..1 over
     * the outline's extent. For projections spanning 2.0..4.0, a segment with ends at 3.0 and 2.5
     * gives 0.5 and 0.25 and is stored swapped, from 0.25 to 0.5, so a always comes first along
     * the axis. An empty outline yields a flash with no seams, which render skips.
     */
    static CutFlash create(SliceEffect effect, List<SliceMesh.Piece> pieces, class_243 origin) {
        List<Segment> outline = capOutline(pieces);
        if (outline.isEmpty()) {
            return new CutFlash(origin, 0.0, List.of());
        }

        class_243 axis = effect.tangent().method_1029();
        class_243 min = new class_243(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        class_243 max = new class_243(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        double minAlong = Double.POSITIVE_INFINITY;
        double maxAlong = Double.NEGATIVE_INFINITY;
        for (Segment segment : outline) {
            min = min(min, min(segment.a(), segment.b()));
            max = max(max, max(segment.a(), segment.b()));
            double a = axis.method_1026(segment.a());
            double b = axis.method_1026(segment.b());
            minAlong = Math.min(minAlong, Math.min(a, b));
            maxAlong = Math.max(maxAlong, Math.max(a, b));
        }
        // The 0.015 floor keeps the division below finite when every edge projects to nearly the
        // same point.
        double span = Math.max(maxAlong - minAlong, 0.015);

        List<Seam> seams = new ArrayList<>(outline.size());
        for (Segment segment : outline) {
            double a = (axis.method_1026(segment.a()) - minAlong) / span;
            double b = (axis.method_1026(segment.b()) - minAlong) / span;
            seams.add(a <= b
                    ? new Seam(segment.a(), segment.b(), a, b)
                    : new Seam(segment.b(), segment.a(), b, a));
        }

        // Radius is half the bounding-box diagonal, clamped to 0.26..3.0; a diagonal of 1.0 gives
        // 0.5.
        double radius = class_3532.method_15350(min.method_1022(max) * 0.5, 0.26, 3.0);
        return new CutFlash(origin, radius, List.copyOf(seams));
    }

    /**
     * Only faces on the CUT_FACE layer with at least three vertices count. Within a piece, edges
     * are keyed by quantized endpoints plus the first vertex's normal; across pieces they are
     * deduplicated by endpoints alone, so a boundary that appears on both halves of a cut is kept
     * once, in first-seen order.
     */
    private static List<Segment> capOutline(List<SliceMesh.Piece> pieces) {
        Map<Edge, Segment> outline = new LinkedHashMap<>();
        for (SliceMesh.Piece piece : pieces) {
            // Edges shared by two cap faces cancel out, leaving only the cap's boundary.
            Map<CapEdge, Segment> boundary = new LinkedHashMap<>();
            for (SliceMesh.Face face : piece.faces()) {
                if (face.layer() != SliceAnimation.CUT_FACE || face.vertices().size() < 3) {
                    continue;
                }

                List<SliceMesh.Vertex> vertices = face.vertices();
                Point normal = Point.of(vertices.get(0).normal());
                for (int i = 0; i < vertices.size(); i++) {
                    class_243 a = vertices.get(i).position();
                    class_243 b = vertices.get((i + 1) % vertices.size()).position();
                    // Zero-length edges would produce degenerate seams and are ignored.
                    if (a.method_1025(b) <= 1e-12) {
                        continue;
                    }
                    CapEdge edge = new CapEdge(Edge.between(a, b), normal);
                    if (boundary.remove(edge) == null) {
                        boundary.put(edge, new Segment(a, b));
                    }
                }
            }
            for (Map.Entry<CapEdge, Segment> entry : boundary.entrySet()) {
                outline.putIfAbsent(entry.getKey().edge(), entry.getValue());
            }
        }
        return outline.values().stream().limit(MAX_EDGES).toList();
    }

    /**
     * Positions are drawn relative to origin after translating by origin minus camera, so seam
     * coordinates stay small. Nothing is drawn beyond 64 blocks (squared distance 4096).
     */
    void render(class_4587 matrices, class_4597 consumers, class_243 camera, float elapsed) {
        if (seams.isEmpty()
                || elapsed >= PREPARE_TICKS
                || camera.method_1025(origin) > 4096.0) {
            return;
        }

        float progress = class_3532.method_15363(elapsed / 6.0f, 0.0f, 1.0f);
        // Ease-out over the first 6 ticks: elapsed 3 gives 0.5, then 0.75, so drawProgress is 0.15
        // + 0.85 * 0.75 = 0.7875 and seams starting beyond that are skipped.
        progress = 1.0f - (1.0f - progress) * (1.0f - progress);
        double drawProgress = 0.15 + 0.85 * progress;
        // Darkening ramps over ticks 3 to 9, and burst over ticks 19 to 24.
        float darkProgress = class_3532.method_15363((elapsed - 3.0f) / 6.0f, 0.0f, 1.0f);
        float burst = class_3532.method_15363((elapsed - BURST_START_TICK) / BURST_TICKS, 0.0f, 1.0f);
        float refraction = class_310.method_1551().field_1690.method_42453().method_41753().floatValue();
        // Base strip half-width scales with radius, clamped to 0.016..0.037; radius 0.5 gives
        // 0.025.
        double dimension = class_3532.method_15350(radius * 0.05, 0.016, 0.037);

        class_243 relative = origin.method_1020(camera);
        matrices.method_22903();
        try {
            matrices.method_22904(relative.field_1352, relative.field_1351, relative.field_1350);
            class_4587.class_4665 entry = matrices.method_23760();
            class_243 localCamera = camera.method_1020(origin);
            List<DrawSeam> visible = new ArrayList<>(seams.size());
            for (Seam seam : seams) {
                if (drawProgress < seam.from()) {
                    continue;
                }
                double span = Math.max(EPSILON, seam.to() - seam.from());
                // A partially reached seam is cut short: from 0.5 to 1.0 at drawProgress 0.7875
                // gives split 0.575, and its growing tip is narrowed to 0.27 of its width.
                double split = class_3532.method_15350((drawProgress - seam.from()) / span, 0.0, 1.0);
                class_243 b = split >= 1.0 ? seam.b() : seam.a().method_35590(seam.b(), split);
                double bFrom = class_3532.method_16436(split, seam.from(), seam.to());
                // Darkening sweeps along the axis, with seams whose midpoint is nearer 0 turning
                // dark first; darkProgress 0.5 and midpoint 0.3 give (0.69 - 0.3) / 0.38, which
                // eases to 1.
                float dark = ease((float) ((darkProgress * 1.38 - (seam.from() + bFrom) * 0.5) / 0.38));

                class_243 facing = localCamera.method_1020(seam.a().method_35590(b, 0.5)).method_1029();
                class_243 across = b.method_1020(seam.a()).method_1036(facing).method_1029();
                // When the seam points straight at the camera the cross product degenerates and
                // the normalized result is not unit length, so the seam is skipped rather than
                // drawn edge-on.
                if (across.method_1027() < 0.5) {
                    continue;
                }
                // Moving the strip 0.01 toward the camera keeps it in front of the cap surface it
                // traces.
                class_243 lift = facing.method_1021(0.01);
                double widthA = dimension * profile(seam.a(), seam.from());
                double widthB = dimension * profile(b, bFrom) * (split < 1.0 ? 0.27 : 1.0);
                visible.add(new DrawSeam(seam.a().method_1019(lift), b.method_1019(lift), facing, across,
                        widthA, widthB, dark));
            }
            if (visible.isEmpty()) {
                return;
            }

            // During the burst the dark core shrinks from full width to 0.28 of it.
            float stillDark = 1.0f - 0.72f * ease(burst);

            // All black cores are drawn before any glow bands.
            class_4588 black = consumers.getBuffer(DARK);
            for (DrawSeam seam : visible) {
                if (seam.dark() <= 0.02f) {
                    continue;
                }
                double core = coreWidth(seam.dark(), stillDark);
                band(black, entry, seam.from(), seam.to(), seam.across().method_1021(seam.widthA()),
                        seam.across().method_1021(seam.widthB()), -core, core,
                        seam.facing(), 0xFFFFFF, 0xFF, 0xFF);
            }

            class_4588 plasma = consumers.getBuffer(GLOW);
            int opticalSeams = 0;
            for (DrawSeam seam : visible) {
                // Only seams that are dark enough and within the first 40 get a refraction
                // strength; the rest are drawn with zero.
                boolean optical = refraction > 0.0f && opticalSeams < MAX_OPTICAL_EDGES
                        && seam.dark() > 0.08f;
                if (optical) {
                    opticalSeams++;
                }
                renderSeam(plasma, entry, seam, stillDark, burst, elapsed >= BURST_START_TICK,
                        optical ? refraction : 0.0f);
            }
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * Bands are laid out in multiples of the seam's local width. While still hot (low dark) it
     * draws an amber outer fringe, a gold fringe on the other side and a white centre; as it
     * darkens, violet and ice rims hug the black core; during the burst a thin ring moves outward
     * and fades.
     */
    private void renderSeam(
            class_4588 plasma, class_4587.class_4665 entry, DrawSeam seam, float stillDark,
            float burst, boolean burstActive, float refraction) {
        class_243 a = seam.from();
        class_243 b = seam.to();
        class_243 facing = seam.facing();
        class_243 across = seam.across();
        double widthA = seam.widthA();
        double widthB = seam.widthB();
        float dark = seam.dark();
        class_243 outerA = across.method_1021(widthA);
        class_243 outerB = across.method_1021(widthB);

        float heat = 1.0f - dark;
        if (heat > 0.02f) {
            band(plasma, entry, a, b, outerA, outerB, -2.00, -0.30, facing,
                    AMBER, 0, Math.round(99 * heat));
            band(plasma, entry, a, b, outerA, outerB, 0.30, 2.00, facing,
                    GOLD, Math.round(105 * heat), 0);
            band(plasma, entry, a, b, outerA, outerB, -0.26, 0.26, facing,
                    WHITE, Math.round(255 * heat), Math.round(255 * heat));
        }
        if (dark > 0.02f) {
            double core = coreWidth(dark, stillDark);
            int ice = Math.round(178 * dark * stillDark);
            int violet = Math.round(81 * dark * stillDark);
            band(plasma, entry, a, b, outerA, outerB, -core - 0.20, -core, facing,
                    VIOLET, 0, violet);
            band(plasma, entry, a, b, outerA, outerB, core, core + 0.16, facing,
                    ICE, ice, 0);
        }

        float outward = ease(burst);
        if (burstActive && burst > 0.0f && burst < 1.0f) {
            // At burst 0.5 the eased front is 1.10 + 2.5 = 3.6 widths out with alpha 49.
            double front = 1.10 + 5.00 * outward;
            int alpha = Math.round(98 * (1.0f - burst));
            band(plasma, entry, a, b, outerA, outerB, -front - 0.11, -front, facing,
                    VIOLET, 0, alpha);
            band(plasma, entry, a, b, outerA, outerB, front, front + 0.11, facing,
                    ICE, alpha, 0);
        }

        if (refraction > 0.0f && (dark > 0.08f || burstActive)) {
            float strength = refraction * (burstActive ? 1.0f - 0.65f * burst : 0.30f + 0.65f * dark);
            double extent = burstActive ? 4.80 + 9.00f * outward : 2.80 + 4.80 * dark;
            // Adding origin turns the origin-relative seam ends back into world positions for
            // CutRefraction. Each offered width is at least 0.035 before the 1.30 scale.
            CutRefraction.offer(a.method_1019(origin), b.method_1019(origin), across,
                    REFRACTION_WIDTH_SCALE * Math.max(0.035, widthA * extent),
                    REFRACTION_WIDTH_SCALE * Math.max(0.035, widthB * extent),
                    burstActive ? 0.65f + 0.35f * burst : 0.65f * dark,
                    strength);
        }
    }

    /**
     * Smoothstep on a clamped input: 0.25 maps to 0.15625 and 0.5 to 0.5.
     */
    private static float ease(float progress) {
        float t = class_3532.method_15363(progress, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * At full dark the core spans 0.96 widths each side, dropping to about 0.27 at the end of the
     * burst.
     */
    private static double coreWidth(float dark, float stillDark) {
        return (0.06 + 0.90 * dark) * stillDark;
    }

    /**
     * Width tapers to 0.12 at both ends of the axis and reaches full size about 1/7 in from each
     * end. The sine terms vary it between 0.54 and 1.0 by position, so the same point always gets
     * the same width from frame to frame.
     */
    private static double profile(class_243 position, double along) {
        double taper = 0.12 + 0.88 * ease((float) (Math.min(along, 1.0 - along) * 7.0));
        double uneven = 0.77
                + 0.16 * Math.sin(position.field_1352 * 31.0 + position.field_1351 * 17.0)
                + 0.07 * Math.sin(position.field_1350 * 43.0 - position.field_1351 * 23.0);
        return taper * uneven;
    }

    /**
     * Emits one quad between offsets from and to along the across vectors at each end, with
     * fromAlpha on the first edge and toAlpha on the second.
     */
    private static void band(
            class_4588 consumer, class_4587.class_4665 entry, class_243 a, class_243 b,
            class_243 outerA, class_243 outerB, double from, double to, class_243 normal,
            int color, int fromAlpha, int toAlpha) {
        emit(consumer, entry, a.method_1019(outerA.method_1021(from)), normal, color, fromAlpha);
        emit(consumer, entry, b.method_1019(outerB.method_1021(from)), normal, color, fromAlpha);
        emit(consumer, entry, b.method_1019(outerB.method_1021(to)), normal, color, toAlpha);
        emit(consumer, entry, a.method_1019(outerA.method_1021(to)), normal, color, toAlpha);
    }

    private static void emit(
            class_4588 consumer, class_4587.class_4665 entry, class_243 position,
            class_243 normal, int color, int alpha) {
        // Packed RGB is split into channels; UV sits at the texture centre and the light value is
        // maximum block and sky light, so the colour ignores world lighting.
        consumer.method_22918(entry.method_23761(), (float) position.field_1352, (float) position.field_1351,
                        (float) position.field_1350)
                .method_1336(color >> 16, color >> 8 & 0xFF, color & 0xFF, alpha)
                .method_22913(0.5f, 0.5f)
                .method_22922(class_4608.field_21444)
                .method_22916(0x00F000F0)
                .method_23763(entry.method_23762(), (float) normal.field_1352, (float) normal.field_1351,
                        (float) normal.field_1350)
                .method_1344();
    }

    /**
     * Component-wise minimum, used with max to build the outline's bounding box.
     */
    private static class_243 min(class_243 a, class_243 b) {
        return new class_243(Math.min(a.field_1352, b.field_1352), Math.min(a.field_1351, b.field_1351),
                Math.min(a.field_1350, b.field_1350));
    }

    private static class_243 max(class_243 a, class_243 b) {
        return new class_243(Math.max(a.field_1352, b.field_1352), Math.max(a.field_1351, b.field_1351),
                Math.max(a.field_1350, b.field_1350));
    }

    @Environment(EnvType.CLIENT)
    private record Seam(class_243 a, class_243 b, double from, double to) {}

    @Environment(EnvType.CLIENT)
    private record DrawSeam(
            class_243 from, class_243 to, class_243 facing, class_243 across,
            double widthA, double widthB, float dark) {}

    @Environment(EnvType.CLIENT)
    private record Segment(class_243 a, class_243 b) {}

    @Environment(EnvType.CLIENT)
    private record CapEdge(Edge edge, Point normal) {}

    /**
     * Endpoints are sorted so that an edge matches itself regardless of traversal direction.
     */
    @Environment(EnvType.CLIENT)
    private record Edge(Point a, Point b) {
        static Edge between(class_243 a, class_243 b) {
            Point first = Point.of(a);
            Point second = Point.of(b);
            return first.compareTo(second) <= 0 ? new Edge(first, second) : new Edge(second, first);
        }
    }

    @Environment(EnvType.CLIENT)
    private record Point(long x, long y, long z) implements Comparable<Point> {
        /**
         * Rounding to 1e-5 units makes nearly equal floating-point positions from adjacent faces
         * compare as the same point.
         */
        static Point of(class_243 point) {
            return new Point(Math.round(point.field_1352 * 100000.0),
                    Math.round(point.field_1351 * 100000.0), Math.round(point.field_1350 * 100000.0));
        }

        @Override
        public int compareTo(Point other) {
            int horizontal = Long.compare(x, other.x);
            if (horizontal != 0) {
                return horizontal;
            }

            int vertical = Long.compare(y, other.y);
            return vertical != 0 ? vertical : Long.compare(z, other.z);
        }
    }
}
