package dev.galbedex.client.mesh;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;

/**
 * Client-side plane cutting of meshes made of polygon faces (triangle fans).
 *
 * <p>Faces are clipped against planes, split into pieces and optionally capped along the section.
 */
@Environment(EnvType.CLIENT)
public final class SliceMesh {
	/** Plane offsets tried in both directions when a cut only grazes the mesh. */
	private static final double[] GRAZE_SHIFTS = {
		0.008, 0.016, 0.032, 0.048
	};

	/** How far behind the contact point, along the ray, the probe ray starts. */
	private static final double GRAZE_BACKTRACK = 0.16;

	/** Largest distance between the probed hit and the plane that is still corrected. */
	private static final double GRAZE_NEIGHBORHOOD = 0.075;

	/** Tolerance for signed plane distances and triangle containment, in blocks. */
	static final double EPSILON = 1.0e-6;

	/** Upper bound on traces produced for one cutting plane. */
	private static final int MAX_TRACE_SEGMENTS = 256;

	private SliceMesh() {
	}

	/**
	 * One vertex with the vertex‑consumer channels intact.
	 *
	 * <p>Overlay and light stay packed; their 16-bit halves are interpolated separately.
	 */
	@Environment(EnvType.CLIENT)
	public record Vertex(class_243 position, float u, float v, int red, int green, int blue, int alpha, int overlay, int light, class_243 normal) {
		// Cut áttömbölésnél ugyanazt a pozíció- és attribútumarányt használjuk — egyébként a
		// kimetszett részek szélei nem illeszkednének a megmaradóhoz.
		Vertex interpolate(Vertex end, double progress) {
			return new Vertex(position.method_35590(end.position, progress),
					(float) (u + (end.u - u) * progress),
					(float) (v + (end.v - v) * progress),
					interpolateChannel(red, end.red, progress),
					interpolateChannel(green, end.green, progress),
					interpolateChannel(blue, end.blue, progress),
					interpolateChannel(alpha, end.alpha, progress),
					interpolatePacked(overlay, end.overlay, progress),
					interpolatePacked(light, end.light, progress),
					normal.method_35590(end.normal, progress).method_1029());
		}

		private static int interpolateChannel(int start, int end, double progress) {
			// Rounds half up, so 0 to 255 at 0.5 gives 128.
			return (int) Math.round(start + (end - start) * progress);
		}

		// A packed világos/takaró kulcs alsó és felső 16 bitjét külön interpolálja, hogy a két
		// mező ne csússzon át egymásba.
		private static int interpolatePacked(int start, int end, double progress) {
			int low = interpolateChannel(start & 0xFFFF, end & 0xFFFF, progress);
			// The unsigned shift keeps the high half non-negative. 0x00F00000 toward 0 at 0.5
			// gives 0x00780000.
			int high = interpolateChannel(start >>> 16, end >>> 16, progress);
			return (high << 16) | low;
		}
	}

	/** A polygon (triangle fan) bound to its render layer. */
	@Environment(EnvType.CLIENT)
	public record Face(class_1921 layer, List<Vertex> vertices) {
	}

	/** Plane stored as {@code dot(normal, point) == offset}; normalized before cutting. */
	@Environment(EnvType.CLIENT)
	public record Plane(class_243 normal, double offset) {
		double distance(class_243 position) {
			return normal.method_1026(position) - offset;
		}
	}

	/** A cut piece with its bounding-box center and the accumulated separation direction. */
	@Environment(EnvType.CLIENT)
	public record Piece(List<Face> faces, class_243 center, class_243 separation) {
	}

	/** One segment where a face meets a plane, with that face's surface normal. */
	@Environment(EnvType.CLIENT)
	public record Trace(class_243 start, class_243 end, class_243 normal) {
	}

	/** Separates a piece into its connected islands, producing at most {@code maxPieces}. */
	public static List<Piece> rigidIslands(Piece piece, int maxPieces) {
		return SliceIslands.separate(piece, maxPieces);
	}

	/**
	 * The segments where the faces meet the plane. Segments shared by neighboring faces are
	 * deduplicated through their rounded endpoints; at most {@link #MAX_TRACE_SEGMENTS} are returned.
	 */
	public static List<Trace> trace(List<Face> faces, Plane plane) {
		Plane resolved = normalized(plane);
		if (resolved == null) {
			return List.of();
		}

		Map<TraceEdge, Trace> traced = new LinkedHashMap<>();
		for (Face face : faces) {
			Trace segment = traceFace(face.vertices, resolved);
			if (segment == null) {
				continue;
			}

			Point start = Point.of(segment.start);
			Point end = Point.of(segment.end);
			// Zero means both ends round to the same point at 1e-5 resolution, so the segment is
			// skipped.
			int direction = start.compareTo(end);
			if (direction == 0) {
				continue;
			}

			// Endpoints are ordered so that a segment shared by two faces with opposite winding
			// maps to the same key.
			TraceEdge edge = direction < 0 ? new TraceEdge(start, end) : new TraceEdge(end, start);
			// The first face to reach an edge keeps its trace and normal.
			traced.putIfAbsent(edge, segment);
			if (traced.size() == MAX_TRACE_SEGMENTS) {
				break;
			}
		}

		return List.copyOf(traced.values());
	}

	private static Trace traceFace(List<Vertex> vertices, Plane plane) {
		if (vertices.size() < 3) {
			return null;
		}

		List<class_243> crossings = null;

		// Starting from the last vertex makes the closing edge, last to first, get tested too.
		class_243 previousPosition = vertices.get(vertices.size() - 1).position;
		double previousDistance = plane.distance(previousPosition);
		boolean hasOffPlaneVertex = false;

		for (Vertex vertex : vertices) {
			class_243 position = vertex.position;
			double distance = plane.distance(position);
			class_243 crossing = null;

			if (Math.abs(distance) <= EPSILON) {
				crossing = position;
			} else {
				// Set for any vertex off the plane, so a face lying wholly in the plane gives no
				// trace.
				hasOffPlaneVertex = true;
				if (previousDistance < -EPSILON && distance > EPSILON
						|| previousDistance > EPSILON && distance < -EPSILON) {
					// The signs differ, so the denominator is never zero. Previous 0.2 and current
					// -0.6 give 0.25, a quarter of the way from the previous vertex.
					double progress = previousDistance / (previousDistance - distance);
					crossing = previousPosition.method_35590(position, progress);
				}
			}

			if (crossing != null) {
				if (crossings == null) {
					crossings = new ArrayList<>(2);
				}
				crossings.add(crossing);
			}

			previousPosition = position;
			previousDistance = distance;
		}

		// Requires a vertex off the plane and at least two crossings.
		if (!hasOffPlaneVertex || crossings == null || crossings.size() < 2) {
			return null;
		}

		class_243 start = null;
		class_243 end = null;
		// Compared with squared distances, so endpoint pairs closer than 1e-6 blocks are rejected.
		double greatestDistance = 1.0e-12;

		// A convex triangle has at most one segment; keeping the farthest pair makes this robust to
		// duplicate vertices and to coplanar edges that contribute their exact endpoints.
		for (int first = 0; first < crossings.size() - 1; first++) {
			for (int second = first + 1; second < crossings.size(); second++) {
				class_243 candidateStart = crossings.get(first);
				class_243 candidateEnd = crossings.get(second);
				double separation = candidateStart.method_1025(candidateEnd);

				if (separation > greatestDistance) {
					greatestDistance = separation;
					start = candidateStart;
					end = candidateEnd;
				}
			}
		}

		if (start == null) {
			return null;
		}

		// Degenerate faces have no usable normal and produce no trace.
		class_243 geometricNormal = surfaceNormal(vertices);
		// The zero vector is the degenerate result of surfaceNormal.
		if (geometricNormal.equals(class_243.field_1353)) {
			return null;
		}
		return new Trace(start, end, geometricNormal);
	}

	/** Geometric face normal, oriented to agree with the first vertex normal; zero if degenerate. */
	private static class_243 surfaceNormal(List<Vertex> vertices) {
		Vertex anchor = vertices.get(0);
		// Uses the first non-degenerate fan triangle, so collinear leading vertices are skipped.
		for (int index = 1; index + 1 < vertices.size(); index++) {
			class_243 first = vertices.get(index).position.method_1020(anchor.position);
			class_243 second = vertices.get(index + 1).position.method_1020(anchor.position);
			class_243 normal = first.method_1036(second);
			double length = normal.method_1033();
			if (length > 1.0e-12) {
				// Flips the normal to agree with the anchor's vertex normal. A perpendicular
				// anchor normal keeps the positive orientation.
				double sign = normal.method_1026(anchor.normal) < 0 ? -1 : 1;
				return normal.method_1021(sign / length);
			}
		}
		return class_243.field_1353;
	}

	/**
	 * Nudges a plane that only grazes the mesh so that it actually splits it.
	 *
	 * <p>The plane and contact are shifted by {@code origin} into the mesh's frame. If the plane
	 * already crosses the mesh, or the probe ray finds no hit close to the plane, the plane is
	 * returned unchanged. Otherwise small offsets from {@link #GRAZE_SHIFTS} are tried in both
	 * directions, and the first one whose local probe hits the mesh and that crosses it is returned.
	 *
	 * @param faces the target faces
	 * @param plane the cutting plane
	 * @param contact the contact point of the cut
	 * @param playerToTarget the ray direction used for probing
	 * @param origin offset from the plane's frame to the mesh's frame
	 */
	public static Plane resolveContactPlane(List<Face> faces, Plane plane,
			class_243 contact, class_243 playerToTarget, class_243 origin) {
		// With no faces the plane comes back as given; on every other path the result is in the
		// mesh's frame.
		if (faces.isEmpty()) {
			return plane;
		}

		Piece mesh = piece(faces, class_243.field_1353);
		// Moves the plane into the mesh's frame, since dot(n, p + origin) = offset + dot(n,
		// origin). Normal (0,1,0), offset 2 and origin (0,3,0) give offset 5. The normal is not
		// normalized here.
		Plane restPlane = new Plane(plane.normal, plane.offset + plane.normal.method_1026(origin));
		return resolveGrazing(mesh, restPlane,
				contact.method_1019(origin), playerToTarget);
	}

	private static Plane resolveGrazing(Piece mesh, Plane plane,
			class_243 restContact, class_243 playerToTarget) {
		if (crosses(mesh, plane)) {
			return plane;
		}

		// Probe from slightly behind the contact point along the ray.
		class_243 traceStart = restContact.method_1020(
				playerToTarget.method_1021(GRAZE_BACKTRACK));
		class_243 restHitPoint = firstRayHit(mesh.faces, traceStart, playerToTarget, 4.0);
		if (restHitPoint == null) {
			return plane;
		}

		double restHitDistance = plane.distance(restHitPoint);
		if (Math.abs(restHitDistance) > GRAZE_NEIGHBORHOOD) {
			return plane;
		}

		// Try each shift on both sides; a shift is accepted only if a short ray through the shifted
		// point still hits the mesh and the shifted plane really splits it.
		for (double shift : GRAZE_SHIFTS) {
			// Shifts go smallest first and positive before negative, so the smallest working
			// offset wins.
			for (double signedShift : new double[]{shift, -shift}) {
				// The point is moved onto the plane and then by the shift, so it lies exactly on
				// the shifted plane. With a unit normal, hit distance 0.03 and shift 0.008, it
				// moves by -0.022.
				class_243 neighbourhoodPoint = restHitPoint.method_1019(
						plane.normal.method_1021(signedShift - restHitDistance));
				// Backing off by GRAZE_NEIGHBORHOOD with a ray twice as long centers the probe on
				// the point.
				class_243 sampledOrigin = neighbourhoodPoint.method_1020(
						playerToTarget.method_1021(GRAZE_NEIGHBORHOOD));
				if (firstRayHit(mesh.faces, sampledOrigin, playerToTarget, GRAZE_NEIGHBORHOOD * 2.0) == null) {
					continue;
				}

				Plane resolved = new Plane(plane.normal, plane.offset + signedShift);
				if (crosses(mesh, resolved)) {
					return resolved;
				}
			}
		}
		return plane;
	}

	/**
	 * Whether the plane splits the mesh into two non-empty sides with a shared section edge. Unlike
	 * {@link #split}, this never falls back to a centered plane.
	 */
	private static boolean crosses(Piece mesh, Plane plane) {
		// With no cap layer but a required crossing, caps are built only to test for a shared
		// edge. No cap faces are added and the result list is discarded.
		return cut(mesh, plane, null, true, null, new ArrayList<>(2));
	}

	/** Whether the plane splits the non-empty faces. */
	public static boolean canSplit(List<Face> faces, Plane plane) {
		// Empty faces never split.
		return !faces.isEmpty() && crosses(piece(faces, class_243.field_1353), plane);
	}

	/** Nearest two-sided hit over the supplied triangle soup. */
	private static class_243 firstRayHit(List<Face> faces, class_243 origin, class_243 direction, double length) {
		double near = length;
		boolean hit = false;
		for (Face face : faces) {
			List<Vertex> vertices = face.vertices;
			if (vertices.size() < 3) {
				continue;
			}

			class_243 rootPosition = vertices.get(0).position;
			for (int index = 1; index + 1 < vertices.size(); index++) {
				class_243 edgeA = vertices.get(index).position.method_1020(rootPosition);
				class_243 edgeB = vertices.get(index + 1).position.method_1020(rootPosition);
				class_243 determinantVector = direction.method_1036(edgeB);
				double determinant = edgeA.method_1026(determinantVector);
				// Triangles nearly parallel to the ray are skipped. The determinant's sign is
				// never checked, so both windings are hit.
				if (Math.abs(determinant) < 1.0e-12) {
					continue;
				}

				class_243 originVector = origin.method_1020(rootPosition);
				double u = originVector.method_1026(determinantVector) / determinant;
				class_243 rowQ = originVector.method_1036(edgeA);
				double v = direction.method_1026(rowQ) / determinant;
				double candidate = edgeB.method_1026(rowQ) / determinant;
				// Barycentric bounds allow a small tolerance. Hits behind the origin or beyond the
				// length, where near starts, are ignored.
				if (u >= -EPSILON && v >= -EPSILON && u + v <= 1.0 + EPSILON
						&& candidate >= 0.0 && candidate < near) {
					near = candidate;
					hit = true;
				}
			}
		}
		return hit ? origin.method_1019(direction.method_1021(near)) : null;
	}

	/**
	 * Sequentially splits a body along the supplied planes into at most {@code maxPieces} pieces,
	 * with the centered fallback enabled.
	 */
	public static List<Piece> split(List<Face> faces, List<Plane> planes, int maxPieces, class_1921 capMaterialLayer) {
		return split(faces, planes, maxPieces, capMaterialLayer, true);
	}

	/**
	 * Same as {@link #split(List, List, int, class_1921)} with the centered fallback made explicit.
	 */
	public static List<Piece> split(List<Face> faces, List<Plane> planes, int maxPieces, class_1921 capMaterialLayer,
			boolean allowMidpointFallback) {
		return split(faces, planes, maxPieces, capMaterialLayer, allowMidpointFallback, null);
	}

	/**
	 * Splits the faces along each plane in turn. When the fallback is allowed and nothing was split,
	 * the body is cut through its middle along the first valid plane's normal; when it is not
	 * allowed, each cut must have a shared section edge.
	 */
	public static List<Piece> split(List<Face> faces, List<Plane> planes, int maxPieces, class_1921 capMaterialLayer,
			boolean allowMidpointFallback, CutAnatomy cutAnatomy) {
		if (faces.isEmpty()) {
			return List.of();
		}

		List<Piece> pieces = List.of(piece(faces, class_243.field_1353));
		Plane appliedPlane = null;
		for (Plane source : planes) {
			if (pieces.size() >= maxPieces) {
				break;
			}

			Plane plane = normalized(source);
			if (plane == null) {
				continue;
			}

			if (appliedPlane == null) {
				appliedPlane = plane;
			}

			List<Piece> next = new ArrayList<>(pieces.size());
			// Each successful cut adds one piece, so only this many more cuts fit under the limit.
			int remainingPieces = maxPieces - pieces.size();
			for (Piece currentPiece : pieces) {
				// Once the limit is spent, the remaining pieces pass through uncut.
				if (remainingPieces == 0) {
					next.add(currentPiece);
					continue;
				}
				// The crossing check is required exactly when the fallback is disabled.
				if (cut(currentPiece, plane, capMaterialLayer, !allowMidpointFallback, cutAnatomy, next)) {
					remainingPieces--;
				} else {
					next.add(currentPiece);
				}
			}
			pieces = next;
		}

		// Runs only when no plane split anything. It uses the first valid plane's normal but not
		// its offset, and if this cut also fails the whole piece is returned.
		if (allowMidpointFallback && pieces.size() == 1 && appliedPlane != null) {
			Piece whole = pieces.get(0);
			List<Piece> fallback = new ArrayList<>(2);
			if (cut(whole, centerOnMesh(whole, appliedPlane.normal), capMaterialLayer, false, cutAnatomy, fallback)) {
				return List.copyOf(fallback);
			}
		}

		return List.copyOf(pieces);
	}

	private static Plane normalized(Plane plane) {
		double normalLength = plane.normal.method_1033();

		// Rejects non-finite values and near-zero normals. Dividing both terms keeps the same
		// plane: normal (0,2,0) with offset 4 becomes (0,1,0) with offset 2.
		if (!Double.isFinite(plane.offset) || !Double.isFinite(normalLength) || normalLength < EPSILON) {
			return null;
		}
		return new Plane(plane.normal.method_1021(1.0 / normalLength), plane.offset / normalLength);
	}

	private static Plane centerOnMesh(Piece whole, class_243 normal) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;

		for (Face face : whole.faces) {
			for (Vertex vertex : face.vertices) {
				double projection = normal.method_1026(vertex.position);
				min = Math.min(min, projection);
				max = Math.max(max, projection);
			}
		}

		// The midpoint of the projections. Min 1 and max 3 give offset 2.
		return new Plane(normal, (min + max) * 0.5);
	}

	private static boolean cut(Piece piece, Plane plane, class_1921 capMaterialLayer, boolean requirePlaneCrossing, CutAnatomy cutAnatomy, List<Piece> result) {
		List<Face> positive = new ArrayList<>();
		List<Face> negative = new ArrayList<>();
		// Caps are needed for capping or for the shared-edge test; otherwise none are built.
		SliceCaps caps = capMaterialLayer == null && !requirePlaneCrossing ? null : new SliceCaps(plane, capMaterialLayer, cutAnatomy);
		boolean positiveContact = false;
		boolean negativeContact = false;

		for (Face face : piece.faces) {
			List<Vertex> polygon = face.vertices;
			double[] distances = new double[polygon.size()];
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;

			for (int index = 0; index < polygon.size(); index++) {
				double distance = plane.distance(polygon.get(index).position);
				distances[index] = distance;
				min = Math.min(min, distance);
				max = Math.max(max, distance);
			}

			// A face within EPSILON of the plane on both sides counts as lying in it.
			boolean positiveFace = max > EPSILON;
			boolean negativeFace = min < -EPSILON;
			positiveContact |= positiveFace;
			negativeContact |= negativeFace;

			if (positiveFace && negativeFace) {
				List<Vertex> positivePolygon = clip(polygon, distances, 1);
				List<Vertex> negativePolygon = clip(polygon, distances, -1);
				append(positive, face.layer, positivePolygon);
				append(negative, face.layer, negativePolygon);
				if (caps != null) {
					caps.recordEdges(positivePolygon, SliceCaps.BOTH);
				}
			} else if (positiveFace) {
				positive.add(face);
				// Faces touching the plane also contribute section edges.
				if (caps != null && min <= EPSILON) {
					caps.recordEdges(polygon, SliceCaps.POSITIVE);
				}
			} else if (negativeFace) {
				negative.add(face);
				if (caps != null && max >= -EPSILON) {
					caps.recordEdges(polygon, SliceCaps.NEGATIVE);
				}
			} else if (!polygon.isEmpty()) {
				// A face lying in the plane joins the side its normal points away from.
				double facing = polygon.get(0).normal.method_1026(plane.normal);
				(facing > 0.0 ? negative : positive).add(face);
			}
		}

		// Both checks are needed. A side can be touched yet lose all its clipped polygons to the
		// three-vertex minimum, and coplanar faces can fill a list with no contact on that side.
		if (!positiveContact || !negativeContact || positive.isEmpty() || negative.isEmpty()) {
			return false;
		}
		if (caps != null) {
			if (requirePlaneCrossing && !caps.hasSharedEdge()) {
				return false;
			}
			if (capMaterialLayer != null) {
				caps.cap(positive, negative);
			}
		}

		// Negative half first, then positive. Each half accumulates the signed normal, so a piece
		// on the positive side of cuts along x and then y carries separation (1,1,0).
		result.add(piece(negative, piece.separation.method_1020(plane.normal)));
		result.add(piece(positive, piece.separation.method_1019(plane.normal)));

		return true;
	}

	private static List<Vertex> clip(List<Vertex> polygon, double[] distances, int side) {
		List<Vertex> clipped = new ArrayList<>(polygon.size() + 1);
		int previousIndex = polygon.size() - 1;

		for (int index = 0; index < polygon.size(); index++) {
			double previous = distances[previousIndex];
			double current = distances[index];
			// Vertices within EPSILON of the plane count as inside for both sides, so on-plane
			// vertices appear in both halves.
			boolean previousInside = previous * side >= -EPSILON;
			boolean currentInside = current * side >= -EPSILON;
			Vertex crossing = polygon.get(index);

			if (previousInside != currentInside) {
				// The tolerance band can push the ratio slightly outside [0, 1]. On the negative
				// side, previous 5e-7 counts as inside, and current 0.5 gives about -1e-6, which
				// is clamped to 0.
				double progress = Math.max(0.0, Math.min(1.0, previous / (previous - current)));
				addDistinct(clipped, polygon.get(previousIndex).interpolate(crossing, progress));
			}

			if (currentInside) {
				addDistinct(clipped, crossing);
			}

			previousIndex = index;
		}

		// The polygon is cyclic, so a last vertex equal to the first is dropped.
		if (clipped.size() > 1 && samePosition(clipped.get(0), clipped.get(clipped.size() - 1))) {
			clipped.remove(clipped.size() - 1);
		}

		return clipped;
	}

	private static void addDistinct(List<Vertex> polygon, Vertex vertex) {
		if (polygon.isEmpty() || !samePosition(polygon.get(polygon.size() - 1), vertex)) {
			polygon.add(vertex);
		}
	}

	private static boolean samePosition(Vertex left, Vertex right) {
		// Squared distance, i.e. within 1e-6 blocks.
		return left.position.method_1025(right.position) <= 1.0e-12;
	}

	private static void append(List<Face> faces, class_1921 layer, List<Vertex> polygon) {
		// Polygons with fewer than three vertices are discarded.
		if (polygon.size() >= 3) faces.add(new Face(layer, polygon));
	}

	static Piece piece(List<Face> faces, class_243 separation) {
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;

		for (Face face : faces) {
			for (Vertex vertex : face.vertices) {
				class_243 position = vertex.position;
				minX = Math.min(minX, position.field_1352);
				minY = Math.min(minY, position.field_1351);
				minZ = Math.min(minZ, position.field_1350);
				maxX = Math.max(maxX, position.field_1352);
				maxY = Math.max(maxY, position.field_1351);
				maxZ = Math.max(maxZ, position.field_1350);
			}
		}

		// With no vertices the bounds stay infinite and the center is NaN.
		class_243 center = new class_243((minX + maxX) * 0.5, (minY + maxY) * 0.5, (minZ + maxZ) * 0.5);
		return new Piece(List.copyOf(faces), center, separation);
	}

	@Environment(EnvType.CLIENT)
	record Point(long x, long y, long z) implements Comparable<Point> {
		private static final double MERGE_SCALE = 1.0e5;

		static Point of(class_243 position) {
			// Rounds to 1e-5 blocks, so x = 0.123456 gives 12346. Points that round alike merge.
			return new Point(Math.round(position.field_1352 * MERGE_SCALE),
					Math.round(position.field_1351 * MERGE_SCALE),
					Math.round(position.field_1350 * MERGE_SCALE));
		}

		@Override
		public int compareTo(Point other) {
			int order = Long.compare(x, other.x);
			if (order == 0) {
				order = Long.compare(y, other.y);
			}
			return order == 0 ? Long.compare(z, other.z) : order;
		}
	}

	@Environment(EnvType.CLIENT)
	private record TraceEdge(Point a, Point b) {
	}
}
