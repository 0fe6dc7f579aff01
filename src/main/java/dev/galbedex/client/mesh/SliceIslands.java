/*
 * Splits a mesh piece into separate pieces for parts that neither share a vertex nor touch. Faces
 * are grouped into shells by shared quantized points with a union-find, then shells are joined
 * into bodies when their polygons meet within CONTACT_EPSILON or one encloses the other, found by
 * a sweep over bounding boxes, separating-axis projections and ray parity. When at least two
 * bodies have area, the largest are kept up to the limit and the rest are folded into the nearest
 * kept body before each is rebuilt with SliceMesh.piece.
 */
package dev.galbedex.client.mesh;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
final class SliceIslands {
	/**
	 * Gap within which boxes, projections and edge tests still count as touching; scaled by vector
	 * length where the vectors are not unit length.
	 */
	private static final double CONTACT_EPSILON = 2.0E-5;
	/**
	 * Fixed direction for the containment ray, with uneven components that keep it off the
	 * coordinate axes.
	 */
	private static final class_243 RAY = new class_243(1.0, 0.347, 0.619);
	// Limits polygon pair tests; once spent, shells are treated as touching.
	private static final int MAX_FACE_TESTS = 150_000;

	private SliceIslands() {
	}

	/**
	 * Returns the original piece when no split is possible: limit below 2, fewer than two faces,
	 * one shell, one body, or fewer than two bodies with area.
	 */
	static List<SliceMesh.Piece> separate(SliceMesh.Piece piece, int limit) {
		var faces = piece.faces();

		if (limit < 2 || faces.size() < 2) {
			return List.of(piece);
		}

		var faceComponents = new Components(faces.size());
		// Maps each quantized point to the first face that used it; any later face with that point
		// is joined to that face.
		var points = new HashMap<SliceMesh.Point, Integer>();

		for (int i = 0; i < faces.size(); i++) {
			for (var vertex : faces.get(i).vertices()) {
				var point = SliceMesh.Point.of(vertex.position());
				var existing = points.putIfAbsent(point, i);
				if (existing != null) {
					faceComponents.join(i, existing);
				}
			}
		}

		// Roots are the lowest index in each set, so shells come out ordered by their first face.
		var byPoint = new LinkedHashMap<Integer, List<SliceMesh.Face>>();
		for (int i = 0; i < faces.size(); i++) {
			byPoint.computeIfAbsent(faceComponents.root(i), ignored -> new ArrayList<>())
					.add(faces.get(i));
		}

		if (byPoint.size() < 2) {
			return List.of(piece);
		}

		var shells = new ArrayList<Shell>(byPoint.size());
		for (var shellFaces : byPoint.values()) {
			shells.add(new Shell(shells.size(), shellFaces));
		}

		var shellComponents = new Components(shells.size());
		joinTouchingShells(shells, shellComponents);

		var byContact = new LinkedHashMap<Integer, Body>();

		for (var shell : shells) {
			byContact.computeIfAbsent(shellComponents.root(shell.index), ignored -> new Body()).add(shell);
		}

		if (byContact.size() == 1) {
			return List.of(piece);
		}

		var bodies = new ArrayList<>(byContact.values());
		// Only bodies with area count toward the limit, so a body whose faces all fall below the
		// polygon area cutoff is never kept on its own.
		int visibleBodies = (int) bodies.stream().filter(body -> body.area > 0.0).count();
		if (visibleBodies < 2) {
			return List.of(piece);
		}

		// With limit 2 and bodies of area 5, 3 and 1, the two largest stay and the area-1 body's
		// faces go to whichever has the nearer box centre.
		int retained = Math.min(limit, visibleBodies);
		if (bodies.size() > retained) {
			mergeOverflow(bodies, retained);
		}

		return bodies.stream().map(body -> SliceMesh.piece(body.faces, piece.separation())).toList();
	}

	/**
	 * After sorting by bounds.field_1323, the inner loop stops once a later shell's field_1323
	 * passes a's field_1320 plus CONTACT_EPSILON, since overlap fails for it and every shell after
	 * it. Pairs already in one body are not tested again.
	 */
	private static void joinTouchingShells(List<Shell> shells, Components components) {
		var ordered = new ArrayList<>(shells);
		ordered.sort(Comparator.comparingDouble(shell -> shell.bounds.field_1323));
		var budget = new ContactBudget();

		for (int i = 0; i < ordered.size(); i++) {
			var a = ordered.get(i);
			for (int j = i + 1; j < ordered.size(); j++) {
				var b = ordered.get(j);
				if (b.bounds.field_1323 > a.bounds.field_1320 + CONTACT_EPSILON) {
					break;
				}
				if (components.root(a.index) != components.root(b.index)
						&& overlap(a.bounds, b.bounds) && touching(a, b, budget)) {
					components.join(a.index, b.index);
				}
			}
		}
	}

	/**
	 * Only polygon pairs with overlapping boxes are tested, and each pair draws on one budget
	 * shared by the whole split. Without a touching pair, a shell enclosing the other's first
	 * point counts as touching; the empty check ensures both get(0) calls find a polygon.
	 */
	private static boolean touching(Shell a, Shell b, ContactBudget budget) {
		if (a.polygons.isEmpty() || b.polygons.isEmpty()) {
			return false;
		}

		for (var first : a.polygons) {
			if (!overlap(first.bounds, b.bounds)) {
				continue;
			}

			for (var second : b.polygons) {
				if (--budget.remaining <= 0) {
					return true;
				}
				if (overlap(first.bounds, second.bounds) && polygonsTouch(first, second)) {
					return true;
				}
			}
		}

		return contains(a, b.polygons.get(0).points[0]) || contains(b, a.polygons.get(0).points[0]);
	}

	/**
	 * Separating-axis test over both normals, each normal combined with its own edges, and every
	 * pair of edges; any axis with a gap means the polygons are apart, and if none has one they
	 * touch.
	 */
	private static boolean polygonsTouch(Polygon a, Polygon b) {
		if (separated(a, b, a.normal) || separated(a, b, b.normal)) {
			return false;
		}

		for (var aEdge : a.edges) {
			if (separated(a, b, a.normal.method_1036(aEdge))) {
				return false;
			}
			for (var bEdge : b.edges) {
				if (separated(a, b, aEdge.method_1036(bEdge))) {
					return false;
				}
			}
		}

		for (var bEdge : b.edges) {
			if (separated(a, b, b.normal.method_1036(bEdge))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Axes shorter than 1e-10 have no usable direction and cannot separate. The tolerance grows
	 * with axis length because projections are not normalised: with length 2, intervals [0, 1] and
	 * [1.00003, 2] are 0.00003 apart, under the 0.00004 tolerance, so they still touch.
	 */
	private static boolean separated(Polygon a, Polygon b, class_243 axis) {
		double length = axis.method_1033();
		if (length < 1.0E-10) {
			return false;
		}

		double aMin = Double.POSITIVE_INFINITY;
		double aMax = Double.NEGATIVE_INFINITY;
		double bMin = Double.POSITIVE_INFINITY;
		double bMax = Double.NEGATIVE_INFINITY;

		for (var point : a.points) {
			double projection = point.method_1026(axis);
			aMin = Math.min(aMin, projection);
			aMax = Math.max(aMax, projection);
		}

		for (var point : b.points) {
			double projection = point.method_1026(axis);
			bMin = Math.min(bMin, projection);
			bMax = Math.max(bMax, projection);
		}

		double tolerance = CONTACT_EPSILON * length;
		return aMax + tolerance < bMin || bMax + tolerance < aMin;
	}

	/**
	 * Ray parity: a point inside a closed shell crosses an odd number of faces both along RAY and
	 * against it. Hits are stored as quantized points so a crossing on an edge shared by two faces
	 * counts once, and a face within CONTACT_EPSILON of the point counts as containing it.
	 */
	private static boolean contains(Shell shell, class_243 point) {
		if (!shell.bounds.method_1006(point)) {
			return false;
		}

		Set<SliceMesh.Point> forward = new HashSet<>();
		Set<SliceMesh.Point> backward = new HashSet<>();

		for (var polygon : shell.polygons) {
			double rate = polygon.normal.method_1026(RAY);
			// Faces nearly parallel to the ray are skipped, since dividing by rate would give a
			// huge or meaningless distance.
			if (Math.abs(rate) < 1.0E-8) {
				continue;
			}

			double distance = polygon.points[0].method_1020(point).method_1026(polygon.normal) / rate;
			var hit = point.method_1019(RAY.method_1021(distance));

			if (polygon.contains(hit)) {
				if (Math.abs(distance) <= CONTACT_EPSILON) {
					return true;
				}
				(distance > 0.0 ? forward : backward).add(SliceMesh.Point.of(hit));
			}
		}

		return forward.size() % 2 == 1 && backward.size() % 2 == 1;
	}

	/**
	 * Overlap padded by CONTACT_EPSILON on every axis, so boxes that only touch or sit that close
	 * still count.
	 */
	private static boolean overlap(class_238 a, class_238 b) {
		return a.field_1323 <= b.field_1320 + CONTACT_EPSILON
				&& b.field_1323 <= a.field_1320 + CONTACT_EPSILON
				&& a.field_1322 <= b.field_1325 + CONTACT_EPSILON
				&& b.field_1322 <= a.field_1325 + CONTACT_EPSILON
				&& a.field_1321 <= b.field_1324 + CONTACT_EPSILON
				&& b.field_1321 <= a.field_1324 + CONTACT_EPSILON;
	}

	/**
	 * Sorts by area, largest first, and adds each body past the retained count to the retained one
	 * with the nearest box centre by squared distance; a tie keeps the earlier, larger body. Since
	 * retained never exceeds the bodies with area, every zero-area body gets merged.
	 */
	private static void mergeOverflow(List<Body> bodies, int retained) {
		bodies.sort(Comparator.comparingDouble((Body body) -> body.area).reversed());

		for (int i = retained; i < bodies.size(); i++) {
			var extra = bodies.get(i);
			var center = extra.bounds.method_1005();
			var nearest = bodies.get(0);
			double distance = center.method_1025(nearest.bounds.method_1005());

			for (int j = 1; j < retained; j++) {
				var candidate = bodies.get(j);
				double gap = center.method_1025(candidate.bounds.method_1005());
				if (gap < distance) {
					distance = gap;
					nearest = candidate;
				}
			}

			nearest.faces.addAll(extra.faces);
		}

		bodies.subList(retained, bodies.size()).clear();
	}

	/**
	 * Axis-aligned box of the points; Polygon never passes an empty array because Shell skips
	 * faces without vertices.
	 */
	private static class_238 bounds(class_243[] points) {
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;

		for (var point : points) {
			minX = Math.min(minX, point.field_1352);
			minY = Math.min(minY, point.field_1351);
			minZ = Math.min(minZ, point.field_1350);
			maxX = Math.max(maxX, point.field_1352);
			maxY = Math.max(maxY, point.field_1351);
			maxZ = Math.max(maxZ, point.field_1350);
		}

		return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
	}

	@Environment(EnvType.CLIENT)
	private static final class Shell {
		private final int index;
		private final List<SliceMesh.Face> faces;
		private final List<Polygon> polygons = new ArrayList<>();
		private class_238 bounds;
		private double area;

		private Shell(int index, List<SliceMesh.Face> faces) {
			this.index = index;
			this.faces = faces;

			for (var face : faces) {
				if (face.vertices().isEmpty()) {
					continue;
				}

				var polygon = new Polygon(face);
				this.bounds = this.bounds == null ? polygon.bounds : this.bounds.method_991(polygon.bounds);
				if (polygon.area > 1.0E-11) {
					this.polygons.add(polygon);
					this.area += polygon.area;
				}
			}

			if (this.bounds == null) {
				this.bounds = new class_238(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
			}
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class ContactBudget {
		private int remaining = MAX_FACE_TESTS;
	}

	@Environment(EnvType.CLIENT)
	private static final class Body {
		private final List<SliceMesh.Face> faces = new ArrayList<>();
		private class_238 bounds;
		private double area;

		private void add(Shell shell) {
			this.faces.addAll(shell.faces);
			this.bounds = this.bounds == null ? shell.bounds : this.bounds.method_991(shell.bounds);
			this.area += shell.area;
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class Polygon {
		private final class_243[] points;
		private final class_243[] edges;
		private final class_243 normal;
		private final class_238 bounds;
		private final double area;

		/**
		 * Edges run from each point to the next, wrapping to the first. winding sums fan terms
		 * around points[0]; half its length becomes area and its direction, scaled to unit length,
		 * the normal, which stays field_1353 when the sum is zero.
		 */
		private Polygon(SliceMesh.Face face) {
			this.points = face.vertices().stream().map(SliceMesh.Vertex::position).toArray(class_243[]::new);
			this.bounds = SliceIslands.bounds(this.points);
			this.edges = new class_243[this.points.length];

			var winding = class_243.field_1353;
			for (int i = 0; i < this.points.length; i++) {
				var point = this.points[i];
				var next = this.points[(i + 1) % this.points.length];
				this.edges[i] = next.method_1020(point);
				winding = winding.method_1019(point.method_1020(this.points[0])
						.method_1036(next.method_1020(this.points[0])));
			}

			double length = winding.method_1033();
			this.area = length * 0.5;
			this.normal = length > 0.0 ? winding.method_1021(1.0 / length) : class_243.field_1353;
		}

		/**
		 * Treats the point as inside when it is not beyond any edge, relative to normal, by more
		 * than CONTACT_EPSILON times that edge's length.
		 */
		private boolean contains(class_243 point) {
			for (int i = 0; i < points.length; i++) {
				var edge = this.edges[i];
				if (edge.method_1036(point.method_1020(this.points[i])).method_1026(this.normal)
						< -CONTACT_EPSILON * edge.method_1033()) {
					return false;
				}
			}

			return true;
		}
	}

	@Environment(EnvType.CLIENT)
	private static final class Components {
		private final int[] parents;

		private Components(int size) {
			this.parents = new int[size];

			for (int i = 0; i < size; i++) {
				this.parents[i] = i;
			}
		}

		private int root(int index) {
			while (this.parents[index] != index) {
				this.parents[index] = this.parents[this.parents[index]];
				index = this.parents[index];
			}

			return index;
		}

		private void join(int a, int b) {
			int first = root(a);
			int second = root(b);

			if (first != second) {
				this.parents[Math.max(first, second)] = Math.min(first, second);
			}
		}
	}
}
