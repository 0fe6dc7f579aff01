/*
 * Measures a sliced mesh piece by walking its faces once. That pass collects bounds, distinct
 * points, edge directions, fan-triangle area and signed volume, all relative to the piece centre.
 * The centre then comes from the volume if the surface is closed and the volume is usable,
 * otherwise from the surface area, otherwise it is the piece centre itself. The distinct points
 * then decide between one box and several slices along the longest chord.
 */
package dev.galbedex.client.mesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Derives a piece's mass properties from its exact planar faces and chooses the collision coverage
 * that its geometry deserves.
 */
@Environment(EnvType.CLIENT)
public record FragmentShape(class_243 center, class_238 bounds, List<class_238> proxies) {
    private static final double EPSILON = 1.0E-8;
    private static final int MAX_PROXIES = 6;

    /**
     * The bounds and proxies are in the same coordinates as the vertex positions, not relative to
     * the returned centre.
     */
    public static FragmentShape of(SliceMesh.Piece piece) {
        Mass mass = measure(piece);
        class_238 local = mass.bounds.box();
        return new FragmentShape(
            mass.center(piece.center(), local),
            local,
            collisionProxies(piece.faces(), mass.points.values().stream().toList(), local));
    }

    /**
     * Only faces with at least three vertices contribute to bounds, points, edges or moments.
     */
    private static Mass measure(SliceMesh.Piece piece) {
        Mass mass = new Mass();
        class_243 c = piece.center();
        for (SliceMesh.Face face : piece.faces()) {
            var vertices = face.vertices();
            if (vertices.size() < 3) continue;
            for (int i = 0; i < vertices.size(); i++) {
                class_243 a = vertices.get(i).position();
                class_243 b = vertices.get((i + 1) % vertices.size()).position();
                mass.bounds.add(a);

                SliceMesh.Point first = SliceMesh.Point.of(a);
                SliceMesh.Point second = SliceMesh.Point.of(b);
                // The first position seen for each key is kept. Insertion order keeps the later
                // point list, and therefore tie-breaking in `farthest`, deterministic.
                mass.points.putIfAbsent(first, a);
                // Each edge is stored under its ordered key pair: +1 when traversed in key order,
                // -1 when reversed. A closed, consistently wound surface therefore cancels every
                // count to zero.
                int order = first.compareTo(second);
                if (order != 0) {
                    Edge edge = order < 0 ? new Edge(first, second) : new Edge(second, first);
                    mass.edgeOrientations.merge(edge, order < 0 ? 1 : -1, Integer::sum);
                }
            }

            // Each face is split into a fan of triangles from its first vertex. Coordinates are
            // taken relative to the piece centre to keep the moments small.
            class_243 a = vertices.get(0).position().method_1020(c);
            for (int i = 1; i + 1 < vertices.size(); i++) {
                class_243 b = vertices.get(i).position().method_1020(c);
                class_243 d = vertices.get(i + 1).position().method_1020(c);
                // This is half the length of the edge cross product, the triangle's unsigned area.
                double area = b.method_1020(a).method_1036(d.method_1020(a)).method_1033() * 0.5;
                // Signed tetrahedron volume of the fan triangle, relative to the piece center.
                double signedVolume = a.method_1026(b.method_1036(d)) / 6.0;
                // This is the sum of the three corners, not their mean. The weights below divide
                // it by 3 or 4.
                class_243 centroid = a.method_1019(b).method_1019(d);
                mass.area += area;
                // Dividing by 3 turns the sum into the triangle centroid, so this adds centroid
                // times area.
                mass.areaMoment = mass.areaMoment.method_1019(centroid.method_1021(area / 3.0));
                mass.volume += signedVolume;
                // The tetrahedron's fourth corner is the piece centre, which is zero here, so its
                // centroid is the sum divided by 4.
                mass.volumeMoment = mass.volumeMoment.method_1019(centroid.method_1021(signedVolume / 4.0));
            }
        }
        return mass;
    }

    /**
     * Splits an elongated fragment into 2 to MAX_PROXIES boxes along its longest chord; compact
     * fragments keep the whole bounds as their single collision box.
     */
    private static List<class_238> collisionProxies(List<SliceMesh.Face> faces, List<class_243> points, class_238 full) {
        // Fewer than three distinct points cannot define a chord and a cross-section.
        if (points.size() < 3) return List.of(full);

        // Taking the point farthest from the box centre, then the point farthest from it,
        // approximates the longest chord.
        class_243 start = farthest(points, full.method_1005());
        class_243 end = farthest(points, start);
        class_243 axis = end.method_1020(start).method_1029();
        // A squared length below 0.5 means normalisation failed, for example when start equals
        // end, so the whole box is used.
        if (axis.method_1027() < 0.5) return List.of(full);
        // World up serves as the reference unless the chord is nearly vertical, which would make
        // the cross product degenerate.
        class_243 reference = Math.abs(axis.field_1351) < 0.9 ? new class_243(0.0, 1.0, 0.0)
            : new class_243(1.0, 0.0, 0.0);
        class_243 side = axis.method_1036(reference).method_1029();
        class_243 up = axis.method_1036(side);

        Bounds local = new Bounds();
        for (class_243 point : points) {
            // Points are projected onto the chord frame, so the first extent of spans is the
            // length along the chord and the other two are the cross-section.
            local.add(new class_243(point.method_1026(axis), point.method_1026(side), point.method_1026(up)));
        }
        class_238 spans = local.box();
        double length = spans.method_17939();
        double crossSection = Math.max(spans.method_17940(), spans.method_17941());
        // Short pieces and pieces less than 1.55 times as long as they are thick stay as one box.
        if (length < 0.14 || length < crossSection * 1.55) return List.of(full);

        // Example: length 0.9 and cross-section 0.2 give ceil(4.5) = 5 slices of 0.18. A
        // cross-section of 0.05 is raised to 0.075, so length 0.6 gives 8, which is clamped to 6.
        int count = class_3532.method_15340(
            (int) Math.ceil(length / Math.max(crossSection, 0.075)), 2, MAX_PROXIES);
        double step = length / count;
        List<class_238> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double low = spans.field_1323 + step * i;
            double high = spans.field_1323 + step * (i + 1);
            Bounds section = new Bounds();
            // Each slice box collects the vertices inside its range along the chord, plus the
            // points where edges cross its two bounding planes. The box is axis-aligned in world
            // space, not in the chord frame.
            for (SliceMesh.Face face : faces) {
                var vertices = face.vertices();
                for (int j = 0; j < vertices.size(); j++) {
                    class_243 a = vertices.get(j).position();
                    class_243 b = vertices.get((j + 1) % vertices.size()).position();
                    double first = a.method_1026(axis);
                    double second = b.method_1026(axis);
                    if (first >= low - EPSILON && first <= high + EPSILON) section.add(a);
                    addCrossing(section, a, b, first, second, low);
                    addCrossing(section, a, b, first, second, high);
                }
            }
            // Slices that received no points are dropped. If every slice is empty, the full bounds
            // are used.
            if (!section.empty()) result.add(section.box());
        }
        return result.isEmpty() ? List.of(full) : List.copyOf(result);
    }

    private static void addCrossing(Bounds bounds, class_243 a, class_243 b, double first, double second, double plane) {
        // Only planes strictly between the two projections count, which also prevents division by
        // zero when both are equal. Example: 0.1, 0.5 and plane 0.3 give the edge midpoint.
        if (plane <= Math.min(first, second) || plane >= Math.max(first, second)) return;
        bounds.add(a.method_35590(b, (plane - first) / (second - first)));
    }

    /**
     * Starting at -1 guarantees the first point is accepted. The strict comparison keeps the
     * earliest point among equal distances.
     */
    private static class_243 farthest(List<class_243> points, class_243 origin) {
        class_243 result = points.get(0);
        double distance = -1.0;
        for (class_243 point : points) {
            double candidate = point.method_1025(origin);
            if (candidate <= distance) continue;
            distance = candidate;
            result = point;
        }
        return result;
    }

    /** Canonical order keeps a/b from rotating into a second, opposite-signed identity. */
    @Environment(EnvType.CLIENT)
    private record Edge(SliceMesh.Point a, SliceMesh.Point b) {}

    @Environment(EnvType.CLIENT)
    private static final class Mass {
        private final Bounds bounds = new Bounds();
        /**
         * Positions are stored under their Point keys, so repeated vertices from adjacent faces
         * count once.
         */
        private final Map<SliceMesh.Point, class_243> points = new LinkedHashMap<>();
        private final Map<Edge, Integer> edgeOrientations = new HashMap<>();
        private double area;
        private double volume;
        private class_243 areaMoment = class_243.field_1353;
        private class_243 volumeMoment = class_243.field_1353;

        /**
         * The volume centroid is trusted only when the volume is non-zero, every edge count has
         * cancelled and the result lies within the bounds. Otherwise the area centroid is used,
         * then the piece centre.
         */
        private class_243 center(class_243 c, class_238 local) {
            if (Math.abs(volume) > EPSILON
                && edgeOrientations.values().stream().allMatch(count -> count == 0)) {
                class_243 volumeCentroid = c.method_1019(volumeMoment.method_1021(1.0 / volume));
                if (local.method_1014(EPSILON).method_1006(volumeCentroid)) return volumeCentroid;
            }
            if (area > EPSILON) return c.method_1019(areaMoment.method_1021(1.0 / area));
            return c;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Bounds {
        /**
         * Infinite starting values let the first added point set both minimum and maximum on every
         * axis.
         */
        private double minX = Double.POSITIVE_INFINITY;
        private double minY = Double.POSITIVE_INFINITY;
        private double minZ = Double.POSITIVE_INFINITY;
        private double maxX = Double.NEGATIVE_INFINITY;
        private double maxY = Double.NEGATIVE_INFINITY;
        private double maxZ = Double.NEGATIVE_INFINITY;

        private void add(class_243 point) {
            minX = Math.min(minX, point.field_1352);
            minY = Math.min(minY, point.field_1351);
            minZ = Math.min(minZ, point.field_1350);
            maxX = Math.max(maxX, point.field_1352);
            maxY = Math.max(maxY, point.field_1351);
            maxZ = Math.max(maxZ, point.field_1350);
        }

        /**
         * This stays true until the first add, because minX remains positive infinity.
         */
        private boolean empty() { return minX > maxX; }
        private class_238 box() { return new class_238(minX, minY, minZ, maxX, maxY, maxZ); }
    }
}
