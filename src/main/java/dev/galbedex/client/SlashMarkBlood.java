/*
 * Picks where blood drips hang below a slash's cut lines on a sliced mesh. select filters and
 * sorts the trace segments. It places up to four primary drips on clearly different cut planes,
 * and up to two extra drips next to long primaries. Each drip's length comes from clippedLength:
 * how far a strip of a given half-width can run straight down a coplanar face from its anchor
 * before it leaves that face.
 */
package dev.galbedex.client;

import dev.galbedex.client.mesh.SliceMesh;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
final class SlashMarkBlood {
    private static final int MAX_PRIMARY_DRIPS = 4;
    private static final int MAX_EXTRA_DRIPS = 2;
    private static final int MAX_CANDIDATES = 24;
    private static final double COPLANAR_EPSILON = 0.0005;
    private static final double EDGE_CLEARANCE = 0.002;

    private SlashMarkBlood() {
    }

    @Environment(EnvType.CLIENT)
    record Drip(class_243 anchor, class_243 down, class_243 across, class_243 normal, double length, double pixel) {
    }

    static List<Drip> select(List<SliceMesh.Trace> lines, List<SliceMesh.Face> faces,
                             double width, boolean heavy) {
        // Example: width 0.05 gives pixel 0.016 (0.05 * 0.32, inside the clamp) and a desired
        // length of 0.17, or 0.205 when heavy.
        double pixel = class_3532.method_15350(width * 0.32, 0.007, 0.023);
        double desiredLength = width * (heavy ? 4.1 : 3.4);
        List<Drip> drips = new ArrayList<>(MAX_PRIMARY_DRIPS + MAX_EXTRA_DRIPS);
        List<Drip> extra = new ArrayList<>(MAX_EXTRA_DRIPS);
        // Drops segments whose plane normal has a y of 0.9 or more in magnitude, because "down"
        // almost vanishes on such planes. Also drops segments no longer than 3 pixels, comparing
        // squared lengths with 9 pixels squared. The rest are kept longest first, at most 24.
        List<SliceMesh.Trace> candidates = lines.stream()
                .filter(segment -> Math.abs(segment.normal().field_1351) < 0.9)
                .filter(segment -> segment.start().method_1025(segment.end()) > 9.0 * pixel * pixel)
                .sorted(Comparator.comparingDouble(
                        (SliceMesh.Trace segment) -> segment.start().method_1025(segment.end())).reversed())
                .limit(MAX_CANDIDATES)
                .toList();
        for (SliceMesh.Trace line : candidates) {
            class_243 normal = line.normal();
            // Skips a plane whose normal is within about 30 degrees of one that already has a drip
            // (dot product above 0.87).
            if (drips.stream().anyMatch(drip -> normal.method_1026(drip.normal()) > 0.87)) continue;
            // Straight down, projected onto the cut plane
            class_243 down = new class_243(0.0, -1.0, 0.0)
                    .method_1019(normal.method_1021(normal.field_1351)).method_1029();
            // across lies in the plane at right angles to down, so clippedLength can measure the
            // drip's width along it.
            class_243 across = normal.method_1036(down).method_1029();
            // Primary anchors alternate between 37% and 61% of the way along their line, which
            // keeps drips on different planes from all sitting at one spot.
            boolean firstOnLeft = drips.size() % 2 == 0;
            class_243 anchor = line.start().method_35590(line.end(), firstOnLeft ? 0.37 : 0.61);
            double length = clippedLength(faces, anchor, down, across, normal,
                    pixel * 1.15, desiredLength);
            // Drips shorter than 1.65 pixels are dropped.
            if (length < pixel * 1.65) continue;
            Drip primary = new Drip(anchor, down, across, normal, length, pixel);
            drips.add(primary);
            // Only primaries at least 4 pixels long get an extra drip, placed at 70% or 28% along
            // the line on the other side from the primary.
            if (extra.size() < MAX_EXTRA_DRIPS && primary.length() >= pixel * 4.0) {
                class_243 alternate = line.start().method_35590(line.end(), firstOnLeft ? 0.70 : 0.28);
                addSecondDrip(faces, primary, alternate, extra);
            }
            if (drips.size() >= MAX_PRIMARY_DRIPS) break;
        }
        // Primary drips come first in the result, then the extras.
        drips.addAll(extra);
        return List.copyOf(drips);
    }

    private static void addSecondDrip(List<SliceMesh.Face> faces, Drip primary,
                                      class_243 anchor, List<Drip> output) {
        double pixel = primary.pixel();
        // The gap is measured along across only, and an extra drip needs at least 4.5 pixels of
        // clearance from its primary.
        double gap = Math.abs(anchor.method_1020(primary.anchor()).method_1026(primary.across()));
        if (gap < pixel * 4.5) return;
        double length = clippedLength(faces, anchor, primary.down(), primary.across(),
                primary.normal(), pixel * 1.15, primary.length() * 0.76);
        if (length >= pixel * 2.0) {
            output.add(new Drip(anchor, primary.down(), primary.across(),
                    primary.normal(), length, pixel));
        }
    }

    private static double clippedLength(List<SliceMesh.Face> faces, class_243 anchor,
                                        class_243 down, class_243 across, class_243 normal,
                                        double halfWidth, double desiredLength) {
        double best = 0.0;
        for (SliceMesh.Face face : faces) {
            double length = lengthOnFace(face.vertices(), anchor, down, across, normal, halfWidth);
            // Takes the longest run over all faces, less EDGE_CLEARANCE. Returns 0 if no face
            // holds the anchor strip.
            best = Math.max(best, length - EDGE_CLEARANCE);
            // Returning as soon as the desired length is met also caps the infinite length that
            // lengthOnFace gives when no edge bounds the downward run.
            if (best >= desiredLength) return desiredLength;
        }
        return best;
    }

    private static double lengthOnFace(List<SliceMesh.Vertex> vertices, class_243 anchor,
                                       class_243 down, class_243 across, class_243 normal,
                                       double halfWidth) {
        // A face counts only if it has at least three vertices and every vertex lies within
        // COPLANAR_EPSILON of the anchor's plane.
        if (vertices.size() < 3
                || Math.abs(vertices.get(0).position().method_1020(anchor).method_1026(normal))
                > COPLANAR_EPSILON) {
            return 0.0;
        }
        class_243 last = vertices.get(vertices.size() - 1).position().method_1020(anchor);
        class_243 previous = last;
        double winding = 0.0;
        for (SliceMesh.Vertex vertex : vertices) {
            class_243 current = vertex.position().method_1020(anchor);
            if (Math.abs(current.method_1026(normal)) > COPLANAR_EPSILON) return 0.0;
            // Sums the cross products of consecutive vertices taken relative to the anchor (twice
            // the signed area), which gives the face's winding about the normal. A near-zero sum
            // means a degenerate face.
            winding += previous.method_1036(current).method_1026(normal);
            previous = current;
        }
        if (Math.abs(winding) < 1.0e-8) return 0.0;
        double sense = Math.signum(winding);
        double length = Double.POSITIVE_INFINITY;
        previous = last;
        for (SliceMesh.Vertex vertex : vertices) {
            class_243 current = vertex.position().method_1020(anchor);
            class_243 edge = current.method_1020(previous);
            // For each edge, margin is the anchor's scaled distance inside that edge, minus how
            // far the strip's half-width reaches toward it along across. A negative margin means
            // the strip's top already sticks out of the face.
            double margin = edge.method_1036(previous.method_22882()).method_1026(normal) * sense
                    - Math.abs(edge.method_1036(across).method_1026(normal)) * halfWidth;
            if (margin < 0.0) return 0.0;
            // rate is how fast that margin changes as the anchor moves along down. Only edges that
            // the strip approaches (negative rate) bound the length, at margin / -rate, and the
            // smallest such bound wins.
            double rate = edge.method_1036(down).method_1026(normal) * sense;
            if (rate < -1.0e-8) length = Math.min(length, margin / -rate);
            previous = current;
        }
        return length;
    }
}
