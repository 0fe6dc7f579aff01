/*
 * Builds flat cap faces that close the opening left where a mesh is cut by a plane. Callers pass
 * each clipped polygon to recordEdges with bits saying which side it belongs to, and may ask
 * hasSharedEdge whether any edge on the plane was seen from both sides. cap then chains the
 * qualifying edges into closed loops, flattens each loop into two in-plane coordinates, ear-clips
 * it into triangles and appends every triangle to both output lists with opposite windings and
 * normals. The points and edges maps are the state carried between these calls.
 */
package dev.galbedex.client.mesh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4608;

@Environment(EnvType.CLIENT)
final class SliceCaps {
	/**
	 * Side bits given by callers and kept in the low two bits of each edge's flags; BOTH means
	 * polygons from both sides used the edge.
	 */
	static final int POSITIVE = 1;
	static final int NEGATIVE = 2;
	static final int BOTH = POSITIVE | NEGATIVE;

	/**
	 * Direction bits, set only for positive-side polygons: FORWARD when the polygon walked the
	 * edge from its smaller point to its larger one, REVERSE otherwise.
	 */
	private static final int FORWARD = 4;
	private static final int REVERSE = 8;
	private static final int BOTH_DIRECTIONS = FORWARD | REVERSE;
	/**
	 * AREA_EPSILON bounds doubled areas and turns in the flattened plane; PLANE_EPSILON is the
	 * largest distance from the plane at which an endpoint still counts as lying on it.
	 */
	private static final double AREA_EPSILON = 1.0E-9;
	private static final double PLANE_EPSILON = 1.0E-6;
	/**
	 * A loop longer than MAX_LOOP_VERTICES corners, or a point with more than MAX_JUNCTION_EDGES
	 * outgoing edges, makes the walk give up on that loop.
	 */
	private static final int MAX_LOOP_VERTICES = 128;
	private static final int MAX_JUNCTION_EDGES = 8;

	private final SliceMesh.Plane plane;
	private final class_1921 layer;
	private final CutAnatomy anatomy;
	/**
	 * First vertex seen at each quantized point; its position and light are reused for every cap
	 * corner there. Linked maps keep insertion order, so output order follows input order.
	 */
	private final Map<SliceMesh.Point, SliceMesh.Vertex> points = new LinkedHashMap<>();
	/**
	 * Each undirected edge, keyed with its smaller point first, mapped to the OR of the side and
	 * direction bits from every polygon that used it.
	 */
	private final Map<Edge, Integer> edges = new LinkedHashMap<>();

	SliceCaps(SliceMesh.Plane plane, class_1921 layer, CutAnatomy anatomy) {
		this.plane = plane;
		this.layer = layer;
		this.anatomy = anatomy;
	}

	/**
	 * Keeps only edges with both ends within PLANE_EPSILON of the plane and drops edges whose ends
	 * quantize to one point. Recording an edge again just ORs in more bits, so duplicates add
	 * nothing new.
	 */
	void recordEdges(List<SliceMesh.Vertex> polygon, int sides) {
		for (int i = 0; i < polygon.size(); i++) {
			var first = polygon.get(i);
			var second = polygon.get((i + 1) % polygon.size());

			if (Math.abs(plane.distance(first.position())) > PLANE_EPSILON
					|| Math.abs(plane.distance(second.position())) > PLANE_EPSILON) {
				continue;
			}

			var a = SliceMesh.Point.of(first.position());
			var b = SliceMesh.Point.of(second.position());

			if (a.equals(b)) {
				continue;
			}

			points.putIfAbsent(a, first);
			points.putIfAbsent(b, second);

			// For example, a positive polygon going from point b to a smaller point a gets key
			// Edge(a, b) and flags POSITIVE | REVERSE.
			boolean forward = a.compareTo(b) < 0;
			var key = forward ? new Edge(a, b) : new Edge(b, a);
			int flags = sides;
			if ((sides & POSITIVE) != 0) {
				flags |= forward ? FORWARD : REVERSE;
			}
			edges.merge(key, flags, (existing, added) -> existing | added);
		}
	}

	boolean hasSharedEdge() {
		for (var flags : edges.values()) {
			if ((flags & BOTH) == BOTH) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Loops use only edges seen from both sides and walked one way by the positive side; an edge
	 * the positive side walked both ways, as two positive polygons sharing a seam do, is skipped.
	 */
	void cap(List<SliceMesh.Face> positive, List<SliceMesh.Face> negative) {
		var outgoing = new LinkedHashMap<SliceMesh.Point, List<Edge>>();

		for (var entry : edges.entrySet()) {
			int flags = entry.getValue();
			int direction = flags & BOTH_DIRECTIONS;

			if ((flags & BOTH) != BOTH || direction == BOTH_DIRECTIONS) {
				continue;
			}

			var edge = entry.getKey();
			// Turned to the positive side's walking direction and indexed by its start point, so
			// the walk can look up the way onward.
			var directed = direction == FORWARD ? edge : new Edge(edge.b, edge.a);
			outgoing.computeIfAbsent(directed.a, ignored -> new ArrayList<>()).add(directed);
		}

		var normal = plane.normal();
		// The helper leaves the vertical once the normal's y component reaches 0.9 in magnitude,
		// keeping it far from parallel to the normal; then anatomy.forward() is used when an
		// anatomy exists, else the x axis.
		var helper = Math.abs(normal.field_1351) < 0.9 ? new class_243(0.0, 1.0, 0.0)
				: anatomy == null ? new class_243(1.0, 0.0, 0.0) : anatomy.forward();
		var u = helper.method_1036(normal).method_1029();
		var v = normal.method_1036(u);
		var used = new HashSet<Edge>();
		var reversedNormal = normal.method_22882();

		// Each unused directed edge starts a walk; a successful walk marks its edges used so each
		// loop is capped once, while a failed walk marks nothing.
		for (var starts : outgoing.values()) {
			for (var start : starts) {
				if (used.contains(start)) {
					continue;
				}

				var loop = followLoop(start, outgoing, used, u, v);
				var triangles = triangulate(loop);

				if (triangles.isEmpty()) {
					continue;
				}

				var texture = anatomy == null ? null : texture(loop);
				// The negative list gets a, b, c with the plane normal and the positive list c, b,
				// a with the reversed normal, so the two copies face away from each other.
				for (var triangle : triangles) {
					negative.add(new SliceMesh.Face(
							this.layer,
							List.of(
									capVertex(triangle.a, normal, texture),
									capVertex(triangle.b, normal, texture),
									capVertex(triangle.c, normal, texture))));
					positive.add(new SliceMesh.Face(
							this.layer,
							List.of(
									capVertex(triangle.c, reversedNormal, texture),
									capVertex(triangle.b, reversedNormal, texture),
									capVertex(triangle.a, reversedNormal, texture))));
				}
			}
		}
	}

	/**
	 * Picks an atlas tile from anatomy using the mean corner position and the loop's bounding box
	 * in flattened coordinates. Tiles 3 and 7 count as long bones and are rotated when the loop is
	 * wider than tall.
	 */
	private CapTexture texture(List<Corner> loop) {
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		class_243 center = class_243.field_1353;

		for (var corner : loop) {
			minX = Math.min(minX, corner.x);
			minY = Math.min(minY, corner.y);
			maxX = Math.max(maxX, corner.x);
			maxY = Math.max(maxY, corner.y);
			center = center.method_1019(corner.source.position());
		}

		double width = maxX - minX;
		double height = maxY - minY;
		int tile = anatomy.textureTile(center.method_1021(1.0 / loop.size()), width, height);
		boolean longBone = tile == 3 || tile == 7;

		return new CapTexture(tile, minX, minY, width, height, longBone && width > height);
	}

	/**
	 * Adds each edge's start point as a corner with its coordinates along u and v until an edge
	 * ends back at start's first point. Returns an empty list when no next edge exists, the loop
	 * passes MAX_LOOP_VERTICES corners or an edge repeats in this walk.
	 */
	private List<Corner> followLoop(
			Edge start, Map<SliceMesh.Point, List<Edge>> outgoing, Set<Edge> used,
			class_243 u, class_243 v) {
		var loop = new ArrayList<Corner>();
		var route = new HashSet<Edge>();
		var edge = start;

		while (true) {
			if (edge == null || loop.size() >= MAX_LOOP_VERTICES || !route.add(edge)) {
				return List.of();
			}

			var source = this.points.get(edge.a);
			loop.add(new Corner(
					source,
					source.position().method_1026(u),
					source.position().method_1026(v)));

			if (edge.b.equals(start.a)) {
				used.addAll(route);
				return loop;
			}

			edge = nextEdge(edge, outgoing.get(edge.b), used, route);
		}
	}

	/**
	 * A single choice is taken unless already used. At a junction the candidate with the largest
	 * signed turn from the incoming direction, measured about the plane normal by atan2 in -π to
	 * π, wins; used or on-route edges are never picked.
	 */
	private Edge nextEdge(Edge from, List<Edge> choices, Set<Edge> used, Set<Edge> route) {
		if (choices == null || choices.size() > MAX_JUNCTION_EDGES) {
			return null;
		}

		if (choices.size() == 1) {
			var edge = choices.get(0);
			return used.contains(edge) ? null : edge;
		}

		var junction = this.points.get(from.b).position();
		var incoming = junction.method_1020(this.points.get(from.a).position());
		Edge best = null;
		double bestTurn = Double.NEGATIVE_INFINITY;

		for (var candidate : choices) {
			if (used.contains(candidate) || route.contains(candidate)) {
				continue;
			}

			var departure = this.points.get(candidate.b).position().method_1020(junction);
			double turn = Math.atan2(
					incoming.method_1036(departure).method_1026(this.plane.normal()),
					incoming.method_1026(departure));

			if (turn > bestTurn) {
				bestTurn = turn;
				best = candidate;
			}
		}

		return best;
	}

	/**
	 * Returns an empty list for fewer than three corners, near-zero area or no ear, leaving that
	 * loop uncapped. Otherwise n corners left after removing straight ones give n - 2 triangles.
	 */
	private static List<Triangle> triangulate(List<Corner> contour) {
		if (contour.size() < 3) {
			return List.of();
		}

		var corners = new ArrayList<>(contour);
		removeStraightCorners(corners);

		// Shoelace sum, twice the signed area: for the square (0,0),(1,0),(1,1),(0,1) the terms
		// are 0, 1, 1, 0, giving 2. A negative sum means clockwise order, which is reversed so
		// clipping always sees counterclockwise corners.
		double signedArea = 0.0;
		for (int i = 0; i < corners.size(); i++) {
			var a = corners.get(i);
			var b = corners.get((i + 1) % corners.size());
			signedArea += a.x * b.y - a.y * b.x;
		}

		if (Math.abs(signedArea) <= AREA_EPSILON) {
			return List.of();
		}

		if (signedArea < 0.0) {
			Collections.reverse(corners);
		}

		var triangles = new ArrayList<Triangle>(corners.size() - 2);
		// Each pass cuts off one convex corner with no other corner inside its triangle. In the
		// square above corner 0 goes first, giving (0,1),(0,0),(1,0) and leaving three corners for
		// the last triangle.
		while (corners.size() > 3) {
			int ear = findEar(corners);
			if (ear < 0) {
				return List.of();
			}

			var a = corners.get(Math.floorMod(ear - 1, corners.size()));
			var b = corners.get(ear);
			var c = corners.get((ear + 1) % corners.size());
			triangles.add(new Triangle(a, b, c));
			corners.remove(ear);
		}

		triangles.add(new Triangle(corners.get(0), corners.get(1), corners.get(2)));
		return triangles;
	}

	/**
	 * Walks backwards so removals do not shift corners still to be checked, and stops once three
	 * corners remain.
	 */
	private static void removeStraightCorners(List<Corner> corners) {
		for (int i = corners.size() - 1; i >= 0 && corners.size() > 3; i--) {
			var a = corners.get(Math.floorMod(i - 1, corners.size()));
			var b = corners.get(i);
			var c = corners.get((i + 1) % corners.size());

			if (Math.abs(turn(a, b, c)) <= AREA_EPSILON) {
				corners.remove(i);
			}
		}
	}

	/**
	 * A corner lying on the candidate triangle's border counts as inside and rejects that ear;
	 * returns -1 when no corner qualifies.
	 */
	private static int findEar(List<Corner> corners) {
		int size = corners.size();

		for (int i = 0; i < size; i++) {
			var a = corners.get(Math.floorMod(i - 1, size));
			var b = corners.get(i);
			var c = corners.get((i + 1) % size);

			if (turn(a, b, c) <= AREA_EPSILON) {
				continue;
			}

			boolean empty = true;
			for (var point : corners) {
				if (point == a || point == b || point == c) {
					continue;
				}

				if (turn(a, b, point) >= -AREA_EPSILON
						&& turn(b, c, point) >= -AREA_EPSILON
						&& turn(c, a, point) >= -AREA_EPSILON) {
					empty = false;
					break;
				}
			}

			if (empty) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Twice the signed area of triangle abc: positive when c lies left of the line from a to b.
	 */
	private static double turn(Corner a, Corner b, Corner c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	/**
	 * Without a texture each corner gets coordinates 0.5 and a fixed grey-blue colour; with one
	 * the colour is white and the coordinates come from the atlas tile.
	 */
	private static SliceMesh.Vertex capVertex(Corner corner, class_243 normal, CapTexture texture) {
		var source = corner.source;

		return texture == null ? new SliceMesh.Vertex(
				source.position(), 0.5F, 0.5F, 107, 120, 137, 255, class_4608.field_21444, source.light(), normal)
				: new SliceMesh.Vertex(
						source.position(), texture.u(corner), texture.v(corner), 255, 255, 255, 255,
						class_4608.field_21444, source.light(), normal);
	}

	/**
	 * Maps corners into one 8-unit cell of a 32-unit atlas with four columns: tile % 4 is the
	 * column, tile / 4 the row, and rotated swaps which flattened axis drives u and v.
	 */
	@Environment(EnvType.CLIENT)
	private record CapTexture(int tile, double minX, double minY, double width, double height, boolean rotated) {
		private static final int TILE_SIZE = 8;
		private static final int COLUMNS = 4;
		private static final float ATLAS_SIZE = 32.0F;

		private float u(Corner point) {
			double local = this.rotated ? (point.y - this.minY) / this.height : (point.x - this.minX) / this.width;
			return coordinate(this.tile % COLUMNS, local);
		}

		/**
		 * Uses 1 - local, so a larger flattened coordinate gives a smaller v.
		 */
		private float v(Corner point) {
			double local = this.rotated ? (point.x - this.minX) / this.width : (point.y - this.minY) / this.height;
			return coordinate(this.tile / COLUMNS, 1.0 - local);
		}

		/**
		 * Insets half a unit and spans seven, keeping samples inside the cell: for tile 6, column
		 * 2, local 0 gives 16.5/32 = 0.515625 and local 1 gives 23.5/32 = 0.734375.
		 */
		private static float coordinate(int cell, double local) {
			return (cell * TILE_SIZE + 0.5F
					+ (float) class_3532.method_15350(local, 0.0, 1.0) * (TILE_SIZE - 1.0F)) / ATLAS_SIZE;
		}
	}

	/**
	 * Pair of quantized points, used both as the sorted key in edges and as a directed edge in
	 * cap.
	 */
	@Environment(EnvType.CLIENT)
	private record Edge(SliceMesh.Point a, SliceMesh.Point b) {
	}

	/**
	 * Source vertex with its coordinates along the cap's two in-plane axes.
	 */
	@Environment(EnvType.CLIENT)
	private record Corner(SliceMesh.Vertex source, double x, double y) {
	}

	@Environment(EnvType.CLIENT)
	private record Triangle(Corner a, Corner b, Corner c) {
	}
}
