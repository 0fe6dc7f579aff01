/*
 * Clips the triangle spanned by the eye and the blade's previous and current positions to a box,
 * one min and one max plane per axis, and maps the surviving polygon through modelToWorld.
 * Candidate contacts are built from those points, dropped when beyond radius from renderEyePos,
 * and tried nearest first. The first one that visible accepts is returned, and null means none
 * qualified.
 */
package dev.galbedex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the nearest visible point, within reach, of the triangle swept by the blade inside a box.
 */
public final class BladeTrace {
   /** Tolerance for the reach and edge tests. */
   private static final double EPSILON = 1.0e-7D;

   private BladeTrace() {
   }

   public static @Nullable class_243 contact(class_243 eye, class_243 previous, class_243 current, class_238 worldBlade,
         double radius, Predicate<class_243> visible) {
      return contact(eye, previous, current, worldBlade, Function.identity(), eye, radius, visible);
   }

   /**
    * eye, previous, current and modelBlade share one space; only the clipped points are converted,
    * and reach is then measured from renderEyePos.
    */
   public static @Nullable class_243 contact(class_243 eye, class_243 previous, class_243 current, class_238 modelBlade,
         Function<class_243, class_243> modelToWorld, class_243 renderEyePos, double radius,
         Predicate<class_243> visible) {
      if (!Double.isFinite(radius) || radius <= 0.0D || !finite(eye) || !finite(previous) || !finite(current)
            || !finite(renderEyePos)) {
         return null;
      }

      // Clip the swept triangle against each face of the box.
      List<class_243> polygon = List.of(eye, previous, current);
      for (class_2350.class_2351 axis : class_2350.class_2351.values()) {
         // Side 1 keeps points at or above the minimum, side -1 those at or below the maximum; an
         // empty result means the triangle misses the box.
         polygon = clip(polygon, axis, modelBlade.method_1001(axis), 1);
         polygon = clip(polygon, axis, modelBlade.method_990(axis), -1);
         if (polygon.isEmpty()) {
            return null;
         }
      }

      // Null mappings are dropped, and duplicate points are removed, such as a vertex that is also
      // produced as a clip intersection.
      List<class_243> exposedWorldPoints = polygon.stream()
            .map(modelToWorld)
            .filter(Objects::nonNull)
            .distinct()
            .toList();
      if (exposedWorldPoints.isEmpty() || exposedWorldPoints.stream().anyMatch(point -> !finite(point))) {
         return null;
      }
      List<class_243> contacts = contacts(renderEyePos, exposedWorldPoints);
      // EPSILON keeps a point lying exactly at the reach boundary.
      double limit = radius * radius + EPSILON;
      // findFirst runs after the sort, so visible is tested nearest first and stops at the first
      // accepted point.
      return contacts.stream()
            .distinct()
            .filter(point -> renderEyePos.method_1025(point) <= limit)
            .sorted(Comparator.comparingDouble(renderEyePos::method_1025))
            .filter(visible)
            .findFirst()
            .orElse(null);
   }

   /**
    * Clips a convex polygon to one plane. Each edge from previous to current adds the crossing
    * point when the signed distance changes sign, then adds current if it is on the kept side,
    * with zero counting as kept. One plane adds at most one vertex, hence the size + 1 capacity.
    */
   private static List<class_243> clip(List<class_243> input, class_2350.class_2351 axis, double boundary, int side) {
      if (input.isEmpty()) {
         return input;
      }
      List<class_243> output = new ArrayList<>(input.size() + 1);
      class_243 previous = input.get(input.size() - 1);
      double previousDistance = (axis.method_10172(previous.field_1352, previous.field_1351, previous.field_1350) - boundary) * side;
      for (class_243 current : input) {
         double distance = (axis.method_10172(current.field_1352, current.field_1351, current.field_1350) - boundary) * side;
         // The signs differ here, so the divisor is never zero. Example: distances 1 then -3 give
         // 1 / 4, a point a quarter of the way from previous.
         if (previousDistance < 0.0D != distance < 0.0D) {
            output.add(previous.method_35590(current, previousDistance / (previousDistance - distance)));
         }
         if (distance >= 0.0D) {
            output.add(current);
         }
         previous = current;
         previousDistance = distance;
      }
      return output;
   }

   /**
    * Candidates are the points, their centroid, each edge's point nearest the eye, edge midpoints,
    * centroid-to-vertex midpoints and the eye's projection when it lies inside; fewer than two
    * points return only themselves.
    */
   private static List<class_243> contacts(class_243 eye, List<class_243> points) {
      List<class_243> contacts = new ArrayList<>(points);
      if (points.size() < 2) {
         return contacts;
      }

      class_243 centroid = class_243.field_1353;
      for (class_243 point : points) {
         centroid = centroid.method_1019(point);
      }
      centroid = centroid.method_1021(1.0D / points.size());
      contacts.add(centroid);

      class_243 previous = points.get(points.size() - 1);
      for (class_243 current : points) {
         class_243 edge = current.method_1020(previous);
         double lengthSquared = edge.method_1027();
         if (lengthSquared > 0.0D) {
            // Nearest point on the edge line, clamped to the segment. Example: previous (0,0,0),
            // current (2,0,0), eye (3,1,0) give 6 / 4 = 1.5, clamped to 1, which is current.
            double fraction = Math.max(0.0D, Math.min(1.0D, eye.method_1020(previous).method_1026(edge) / lengthSquared));
            contacts.add(previous.method_35590(current, fraction));
            contacts.add(previous.method_35590(current, 0.5D));
            contacts.add(centroid.method_35590(current, 0.5D));
         }
         previous = current;
      }

      // Project the eye onto the polygon's plane, using the first non-degenerate normal.
      class_243 origin = points.get(0);
      // Uses the first fan triangle whose cross product is longer than EPSILON squared, skipping
      // nearly collinear triples; only that one normal is tried, whether or not the projection
      // lands inside.
      for (int index = 2; index < points.size(); index++) {
         class_243 normal = points.get(index - 1).method_1020(origin).method_1036(points.get(index).method_1020(origin));
         double length = normal.method_1033();
         if (length <= EPSILON * EPSILON) {
            continue;
         }
         normal = normal.method_1021(1.0D / length);
         class_243 toPlane = eye.method_1020(origin);
         class_243 projection = eye.method_1020(normal.method_1021(toPlane.method_1026(normal)));
         if (contains(points, projection, normal)) {
            contacts.add(projection);
         }
         break;
      }
      return contacts;
   }

   /**
    * Every edge's cross product with the vector to point must agree with normal, which follows the
    * polygon's own winding; points within EPSILON of an edge count as inside.
    */
   private static boolean contains(List<class_243> polygon, class_243 point, class_243 normal) {
      class_243 previous = polygon.get(polygon.size() - 1);
      for (class_243 current : polygon) {
         double side = current.method_1020(previous).method_1036(point.method_1020(previous)).method_1026(normal);
         if (side < -EPSILON) {
            return false;
         }
         previous = current;
      }
      return true;
   }

   private static boolean finite(class_243 value) {
      return Double.isFinite(value.field_1352) && Double.isFinite(value.field_1351) && Double.isFinite(value.field_1350);
   }
}
