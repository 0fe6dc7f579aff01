/*
 * Carves dents, cuts and bruises into a list of flat polygon faces. apply finds the face that each
 * of the newest stamps hits and marks a patch of grid cells, each PIXEL on a side, on that face
 * and on parallel faces lying just beneath it. Marks are kept per face index in row-major
 * TreeMaps. carve then slices each marked face into row strips and cell pieces with divide.
 * Unmarked pieces keep the face's own layer, and recessed cells emit a sunken floor and walls on
 * the lining layer, which are appended after all surface pieces.
 */
package dev.galbedex.client.mesh;

import dev.galbedex.WoundStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4608;

@Environment(EnvType.CLIENT)
public final class WoundMesh {
	private static final double EPSILON = 0.000001;
	private static final double PIXEL = 1.0 / 16.0;
	/**
	 * Lower bound on how far a parallel face's plane may lie from the contact point and still
	 * share the stamp; apply widens it for deep recesses.
	 */
	private static final double MAX_LAYER_GAP = 0.05;
	/**
	 * closestSurface starts its best score here, so any contact scoring 1.5625 or more is ignored.
	 */
	private static final double MAX_HIT_DISTANCE_SQUARED = 1.25 * 1.25;
	private static final int MAX_STAMPS = 8;
	// Upper bound on the number of cells carved across all stamps.
	private static final int MAX_CELLS = 256;
	/**
	 * Counts the primary face too, so at most eleven extra parallel faces are worn per stamp.
	 */
	private static final int MAX_SURFACES_PER_STAMP = 12;

	private WoundMesh() {
	}

	/**
	 * Returns base itself when there is nothing to do or no cell was marked, otherwise an
	 * immutable list. Stamps are read newest first, so recent hits claim the shared cell budget
	 * before older ones.
	 */
	public static List<SliceMesh.Face> apply(List<SliceMesh.Face> base, List<Stamp> stamps, class_1921 lining) {
		if (base.isEmpty() || stamps.isEmpty()) {
			return base;
		}

		// Surface.of yields null for degenerate or non-planar faces; their slots stay null and
		// every loop skips them, so they never get a patch.
		List<Surface> surfaces = new ArrayList<>(base.stream().map(Surface::of).toList());
		Map<Integer, TreeMap<Cell, Wear>> patches = new HashMap<>();
		int budget = MAX_CELLS;
		// With 10 stamps, i runs from 9 down to 2, and the loop stops early once the budget is
		// spent.
		for (int i = stamps.size() - 1; i >= Math.max(0, stamps.size() - MAX_STAMPS) && budget > 0; i--) {
			Stamp stamp = stamps.get(i);
			if (!Float.isFinite(stamp.damage) || stamp.damage <= 0 || stamp.style == null) {
				continue;
			}
			Contact contact = closestSurface(surfaces, stamp);
			if (contact == null) {
				continue;
			}
			Profile profile = Profile.of(stamp.style, stamp.damage);
			// Can come out as 0, for bruises or for faces too thin to recess, and then the stamp
			// only tints.
			double primaryDepth = recessDepth(surfaces, contact.surface, contact.point, profile.depth);
			TreeMap<Cell, Wear> primary = patches.computeIfAbsent(contact.index, ignored -> new TreeMap<>());
			// stamp never adds more cells than the budget it is given, so budget cannot go
			// negative.
			budget -= stamp(contact.surface, contact.point, profile, primaryDepth, null, primary, budget);
			int surfaceCount = 1;
			// Also wear parallel surfaces lying within the layer gap of the primary contact.
			double layerGap = Math.max(MAX_LAYER_GAP, primaryDepth + PIXEL * 0.25);
			for (int index = 0; index < surfaces.size() && budget > 0 && surfaceCount < MAX_SURFACES_PER_STAMP; index++) {
				Surface surface = surfaces.get(index);
				// Requires the normals' dot product to be at least 0.995, i.e. nearly the same
				// facing. For example, primaryDepth 0.1 gives layerGap 0.1 + 0.015625 = 0.115625.
				if (index == contact.index || surface == null
						|| surface.normal.method_1026(contact.surface.normal) < 0.995
						|| Math.abs(surface.distance(contact.point)) > layerGap) {
					continue;
				}
				class_243 representative = surface.project(contact.point);
				// Skips faces whose nearest point to the projected contact lies beyond the
				// profile's corner radius.
				if (surface.closest(representative).method_1025(representative) > profile.reachSquared()) {
					continue;
				}

				// On its first patch, a face that will sit under a recess is moved onto the
				// primary's grid so their cells line up. A face already patched keeps its grid,
				// because its stored cell keys refer to it.
				if (primaryDepth > 0 && !patches.containsKey(index)) {
					surface = surface.withGrid(contact.surface);
					surfaces.set(index, surface);
				}
				// Cells of this face that lie under the primary face are marked covered, and carve
				// leaves them out.
				Surface covering = primaryDepth > 0 ? contact.surface : null;
				TreeMap<Cell, Wear> cells = patches.computeIfAbsent(index, ignored -> new TreeMap<>());
				double depth = recessDepth(surfaces, surface, representative, profile.depth);
				budget -= stamp(surface, representative, profile, depth, covering, cells, budget);
				surfaceCount++;
			}
		}

		// An unchanged budget means no stamp added a single cell.
		if (budget == MAX_CELLS) {
			return base;
		}

		List<SliceMesh.Face> output = new ArrayList<>(base.size() + (MAX_CELLS - budget) * 3);
		List<SliceMesh.Face> interiors = new ArrayList<>();
		for (int i = 0; i < base.size(); i++) {
			TreeMap<Cell, Wear> patch = patches.get(i);
			if (patch == null || patch.isEmpty()) {
				output.add(base.get(i));
			} else {
				carve(surfaces.get(i), patch, lining, output, interiors);
			}
		}
		// Interior faces go after every surface face, in the order they were made.
		output.addAll(interiors);
		return List.copyOf(output);
	}

	/**
	 * Casts a ray from the stamp point back along its outward direction onto each face's plane. It
	 * scores each face by squared distance plus small penalties and keeps the lowest score.
	 */
	private static Contact closestSurface(List<Surface> surfaces, Stamp stamp) {
		class_243 direction = stamp.outward.method_1029();
		// A zero outward vector gives no usable bearing.
		if (direction.method_1027() < 0.5) {
			return null;
		}
		double best = MAX_HIT_DISTANCE_SQUARED;
		Contact contact = null;
		for (int i = 0; i < surfaces.size(); i++) {
			Surface surface = surfaces.get(i);
			if (surface == null) {
				continue;
			}
			double facing = surface.normal.method_1026(direction);
			// A facing below 0.2 means the normal is more than about 78 degrees off the bearing.
			if (facing < 0.2) {
				continue;
			}
			// Steps back by plane distance over facing to land on the plane; a distance of 0.1
			// with facing 0.5 steps back 0.2.
			class_243 rayHit = stamp.point.method_1020(direction.method_1021(surface.distance(stamp.point) / facing));
			boolean inside = surface.contains(rayHit);
			class_243 point = inside ? rayHit : surface.closest(stamp.point);
			// Prefer faces that squarely face the bearing and contain the ray hit.
			double score = point.method_1025(stamp.point)
					+ (1.0 - facing) * 0.008
					+ (inside ? 0.0 : 0.016);
			if (score < best) {
				best = score;
				contact = new Contact(i, surface, point);
			}
		}
		return contact;
	}

	/**
	 * Snaps the centre to the middle of the cell holding point, scans a box of profile.width by
	 * profile.height cells each side (clamped to the face's extent), and marks each cell whose
	 * centre lies inside the profile shape. Returns only the number of newly added cells.
	 */
	private static int stamp(
			Surface surface,
			class_243 point,
			Profile profile,
			double recess,
			Surface covering,
			TreeMap<Cell, Wear> patch,
			int budget
	) {
		double centerU = cellCenter(surface.u(point));
		double centerV = cellCenter(surface.v(point));
		int left = cellIndex(Math.max(surface.minU, centerU - profile.width * PIXEL));
		int right = cellIndex(Math.min(surface.maxU - EPSILON, centerU + profile.width * PIXEL));
		int bottom = cellIndex(Math.max(surface.minV, centerV - profile.height * PIXEL));
		int top = cellIndex(Math.min(surface.maxV - EPSILON, centerV + profile.height * PIXEL));
		int added = 0;
		for (int y = bottom; y <= top; y++) {
			for (int x = left; x <= right; x++) {
				// Offsets are measured in cells from the snapped centre to this cell's centre.
				double du = x + 0.5 - centerU / PIXEL;
				double dv = y + 0.5 - centerV / PIXEL;
				double distance = profile.distance(du, dv);
				if (distance > 1.0) {
					continue;
				}
				Cell cell = new Cell(x, y);
				Wear previous = patch.get(cell);
				// Once the budget is used up, only cells already in the patch are updated.
				if (previous == null && added == budget) {
					continue;
				}
				// Tint multiplies colour, so the centre is darkest and the rim is up to 0.13
				// lighter.
				double tint = profile.tint + distance * 0.13;
				if (previous != null) {
					// Overlapping hits keep the deeper recess and the darker tint.
					patch.put(cell, new Wear(Math.max(previous.depth, recess), Math.min(previous.tint, tint), previous.covered));
					continue;
				}
				// Whether a cell is covered is fixed when it is first marked and carried over on
				// later overlaps.
				boolean covered = covering != null && covering.contains(covering.project(surface.cellPosition(cell)));
				patch.put(cell, new Wear(recess, tint, covered));
				added++;
			}
		}
		return added;
	}

	/**
	 * Caps the recess at 70% of the wall thickness behind the point and drops anything under 0.14
	 * of a pixel to 0. For example, a desired 0.1 with thickness 0.1 gives 0.07.
	 */
	private static double recessDepth(List<Surface> surfaces, Surface surface, class_243 point, double desired) {
		if (desired == 0.0) {
			return 0.0;
		}
		double available = thickness(surfaces, surface, surface.closest(point));
		double depth = Math.min(desired, available * 0.7);
		return depth >= PIXEL * 0.14 ? depth : 0.0;
	}

	/**
	 * Measures along the inward normal to the nearest opposing face (dot product of normals below
	 * -0.3) whose polygon contains the hit. Returns 0 when none is found, which disables the
	 * recess.
	 */
	private static double thickness(List<Surface> surfaces, Surface surface, class_243 point) {
		double nearest = Double.POSITIVE_INFINITY;
		for (var other : surfaces) {
			if (other == null) {
				continue;
			}
			double slope = other.normal.method_1026(surface.normal);
			if (slope > -0.3) {
				continue;
			}
			double depth = other.distance(point) / slope;
			// The point lies behind an opposing plane and slope is negative, so real hits give a
			// positive depth.
			if (depth > EPSILON && depth < nearest
					&& other.contains(point.method_1020(surface.normal.method_1021(depth)))) {
				nearest = depth;
			}
		}
		return Double.isFinite(nearest) ? nearest : 0.0;
	}

	/**
	 * Relies on the patch iterating row by row, then by x. Each new row cuts off the part below it
	 * and a one-cell strip, and each cell cuts its left piece off the strip. Leftover strip and
	 * remainder pieces are emitted with the face's own layer.
	 */
	private static void carve(
			Surface surface,
			TreeMap<Cell, Wear> patch,
			class_1921 lining,
			List<SliceMesh.Face> output,
			List<SliceMesh.Face> interiors
	) {
		List<SliceMesh.Vertex> remaining = surface.face.vertices();
		List<SliceMesh.Vertex> row = List.of();
		int currentRow = Integer.MIN_VALUE;
		for (var entry : patch.entrySet()) {
			Cell cell = entry.getKey();
			if (cell.y != currentRow) {
				append(output, surface.face, row);
				currentRow = cell.y;
				var lower = divide(remaining, surface.axisV,
						surface.originV + currentRow * PIXEL);
				append(output, surface.face, lower.low);
				var upper = divide(lower.high, surface.axisV,
						surface.originV + (currentRow + 1) * PIXEL);
				row = upper.low;
				remaining = upper.high;
			}
			var left = divide(row, surface.axisU,
					surface.originU + cell.x * PIXEL);
			append(output, surface.face, left.low);
			var pixel = divide(left.high, surface.axisU,
					surface.originU + (cell.x + 1) * PIXEL);
			row = pixel.high;
			// A covered cell's piece is neither appended nor carved, and neither is a sliver under
			// three vertices.
			if (pixel.low.size() >= 3 && !entry.getValue().covered) {
				carveCell(surface, cell, entry.getValue(), patch, pixel.low, lining, output, interiors);
			}
		}
		append(output, surface.face, row);
		append(output, surface.face, remaining);
	}

	/**
	 * A zero-depth wear is drawn as a tinted piece on the face's layer. Otherwise a floor is
	 * shifted inward on the lining layer, with a wall on each edge where the neighbouring cell is
	 * shallower.
	 */
	private static void carveCell(
			Surface surface,
			Cell cell,
			Wear wear,
			TreeMap<Cell, Wear> patch,
			List<SliceMesh.Vertex> polygon,
			class_1921 lining,
			List<SliceMesh.Face> output,
			List<SliceMesh.Face> interiors
	) {
		List<SliceMesh.Vertex> floor = new ArrayList<>(polygon.size());
		if (wear.depth <= EPSILON) {
			for (var vertex : polygon) {
				floor.add(tint(vertex, wear.tint));
			}
			output.add(new SliceMesh.Face(surface.face.layer(), floor));
			return;
		}

		class_243 inward = surface.normal.method_1021(-wear.depth);
		for (var vertex : polygon) {
			floor.add(liningVertex(vertex, inward, surface.normal, wear.tint));
		}
		interiors.add(new SliceMesh.Face(lining, floor));
		for (int i = 0; i < polygon.size(); i++) {
			var from = polygon.get(i);
			var to = polygon.get((i + 1) % polygon.size());
			// Edges that are not cell borders, such as clipped face edges, give no neighbour and
			// so get a full-height wall.
			Cell adjacent = neighbor(surface, cell, from.position(), to.position());
			var neighbor = adjacent == null ? null : patch.get(adjacent);
			double neighborDepth = neighbor == null ? 0.0 : neighbor.depth;
			if (wear.depth - neighborDepth <= EPSILON) {
				continue;
			}

			class_243 normal = surface.windingNormal
					.method_1036(to.position().method_1020(from.position()))
					.method_1029();
			if (normal.method_1027() < 0.5) {
				continue;
			}
			// The wall spans only the depth difference; depth 0.1 next to a 0.04 neighbour gives a
			// wall from 0.04 to 0.1 below the surface.
			class_243 top = surface.normal.method_1021(-neighborDepth);
			double sideTint = Math.min(0.94, wear.tint + 0.32);
			double depthTint = wear.tint * 0.88;
			var topA = liningVertex(from, top, normal, sideTint);
			var topB = liningVertex(to, top, normal, sideTint);
			var bottomA = liningVertex(from, inward, normal, depthTint);
			var bottomB = liningVertex(to, inward, normal, depthTint);
			// Vertex order flips when the normal opposes the winding, so walls wind the same way
			// as the face.
			List<SliceMesh.Vertex> wall = surface.normal.method_1026(surface.windingNormal) > 0
					? List.of(topA, topB, bottomB, bottomA)
					: List.of(topB, topA, bottomA, bottomB);
			interiors.add(new SliceMesh.Face(lining, wall));
		}
	}

	/**
	 * Finds which cell border the edge lies on, testing left, right, bottom and top in that order.
	 */
	private static Cell neighbor(Surface surface, Cell cell, class_243 from, class_243 to) {
		double left = cell.x * PIXEL;
		double bottom = cell.y * PIXEL;
		double u0 = surface.u(from);
		double u1 = surface.u(to);
		double v0 = surface.v(from);
		double v1 = surface.v(to);
		if (onEdge(u0, u1, left)) {
			return new Cell(cell.x - 1, cell.y);
		}
		if (onEdge(u0, u1, left + PIXEL)) {
			return new Cell(cell.x + 1, cell.y);
		}
		if (onEdge(v0, v1, bottom)) {
			return new Cell(cell.x, cell.y - 1);
		}
		if (onEdge(v0, v1, bottom + PIXEL)) {
			return new Cell(cell.x, cell.y + 1);
		}
		return null;
	}

	private static boolean onEdge(double start, double end, double value) {
		return Math.abs(start - value) <= EPSILON && Math.abs(end - value) <= EPSILON;
	}

	/**
	 * Splits a convex polygon by the plane where its dot product with axis equals value. Vertices
	 * within EPSILON go to both halves, and the whole polygon goes to one side when nothing lies
	 * strictly on the other.
	 */
	private static Split divide(List<SliceMesh.Vertex> polygon, class_243 axis, double value) {
		boolean below = false;
		boolean above = false;
		for (var vertex : polygon) {
			double coordinate = axis.method_1026(vertex.position()) - value;
			below |= coordinate < -EPSILON;
			above |= coordinate > EPSILON;
		}
		if (!below) {
			return new Split(List.of(), polygon);
		}
		if (!above) {
			return new Split(polygon, List.of());
		}

		List<SliceMesh.Vertex> low = new ArrayList<>(polygon.size() + 1);
		List<SliceMesh.Vertex> high = new ArrayList<>(polygon.size() + 1);
		var previous = polygon.get(polygon.size() - 1);
		double previousCoordinate = axis.method_1026(previous.position()) - value;
		for (var vertex : polygon) {
			double coordinate = axis.method_1026(vertex.position()) - value;
			if ((previousCoordinate < -EPSILON && coordinate > EPSILON)
					|| (previousCoordinate > EPSILON && coordinate < -EPSILON)) {
				// The fraction is where the coordinate crosses zero; previous -0.2 and current 0.6
				// give 0.25.
				var cut = previous.interpolate(vertex, previousCoordinate / (previousCoordinate - coordinate));
				low.add(cut);
				high.add(cut);
			}
			if (coordinate <= EPSILON) {
				low.add(vertex);
			}
			if (coordinate >= -EPSILON) {
				high.add(vertex);
			}
			previous = vertex;
			previousCoordinate = coordinate;
		}
		return new Split(low, high);
	}

	/**
	 * Scales green and blue further than red for a reddish shade; white at tone 0.5 becomes 128,
	 * 98, 119.
	 */
	private static SliceMesh.Vertex tint(SliceMesh.Vertex vertex, double tone) {
		return new SliceMesh.Vertex(
				vertex.position(), vertex.u(), vertex.v(),
				(int) Math.round(vertex.red() * tone),
				(int) Math.round(vertex.green() * tone * 0.77),
				(int) Math.round(vertex.blue() * tone * 0.93),
				vertex.alpha(), vertex.overlay(), vertex.light(), vertex.normal());
	}

	/**
	 * Uses a fixed base colour scaled by tone, the texture centre, full alpha and a fixed overlay,
	 * keeping only the source position, shifted by offset, and its light.
	 */
	private static SliceMesh.Vertex liningVertex(
			SliceMesh.Vertex vertex,
			class_243 offset,
			class_243 normal,
			double tone
	) {
		return new SliceMesh.Vertex(
				vertex.position().method_1019(offset), 0.5F, 0.5F,
				(int) Math.round(126 * tone),
				(int) Math.round(116 * tone),
				(int) Math.round(119 * tone),
				255, class_4608.field_21444, vertex.light(), normal);
	}

	/**
	 * Drops degenerate pieces left by slicing.
	 */
	private static void append(List<SliceMesh.Face> output, SliceMesh.Face original, List<SliceMesh.Vertex> polygon) {
		if (polygon.size() >= 3) {
			output.add(new SliceMesh.Face(original.layer(), polygon));
		}
	}

	/**
	 * Floors, so a negative coordinate such as -0.01 maps to cell -1.
	 */
	private static int cellIndex(double value) {
		return (int) Math.floor(value / PIXEL);
	}

	/**
	 * The EPSILON nudge puts a value that falls just short of a border into the upper cell; 0.0625
	 * minus a hair gives centre 0.09375.
	 */
	private static double cellCenter(double value) {
		return (cellIndex(value + EPSILON) + 0.5) * PIXEL;
	}

	@Environment(EnvType.CLIENT)
	public record Stamp(class_243 point, class_243 outward, WoundStyle style, float damage) {
	}

	@Environment(EnvType.CLIENT)
	private record Contact(int index, Surface surface, class_243 point) {
	}

	@Environment(EnvType.CLIENT)
	private record Cell(int x, int y) implements Comparable<Cell> {
		@Override
		public int compareTo(Cell other) {
			int row = Integer.compare(y, other.y);
			return row != 0 ? row : Integer.compare(x, other.x);
		}
	}

	@Environment(EnvType.CLIENT)
	private record Wear(double depth, double tint, boolean covered) {
	}

	@Environment(EnvType.CLIENT)
	private record Split(List<SliceMesh.Vertex> low, List<SliceMesh.Vertex> high) {
	}

	@Environment(EnvType.CLIENT)
	private record Profile(WoundStyle style, double width, double height, double depth, double tint) {
		static Profile of(WoundStyle style, double damage) {
			// Damage is capped at 18, so scale is at most about 4.24; a shovel at damage 4 gets
			// scale 2, width 3.45 and height 1.56.
			double scale = Math.sqrt(Math.min(18.0, damage));
			return switch (style) {
				case SHOVEL -> new Profile(style, 1.55 + 0.95 * scale, 0.92 + 0.32 * scale, PIXEL * 0.65, 0.62);
				case HOE -> new Profile(style, 0.82 + 0.44 * scale, 1.0 + 0.52 * scale,
						PIXEL * (2.15 + Math.min(2, Math.floor(damage / 6.0))), 0.31);
				case SHEARS -> new Profile(style, 2.35 + 0.14 * scale, 1.7 + 0.43 * scale, PIXEL * 0.9, 0.45);
				case TRIDENT -> new Profile(style, 3.2 + 0.11 * scale, 0.96 + 0.41 * scale,
						PIXEL * (1.35 + Math.min(2, Math.floor(damage / 5.0))), 0.33);
				case BRUISE -> new Profile(style, 1.13 + 0.57 * scale, 1.13 + 0.57 * scale,
						0.0, Math.max(0.4, 0.72 - 0.09 * scale));
				case PICKAXE -> new Profile(style, 1.16 + 0.72 * scale, 1.16 + 0.72 * scale,
						PIXEL * (1.35 + Math.min(2, Math.floor(damage / 6.0))), 0.37);
			};
		}

		double reachSquared() {
			return (width * width + height * height) * PIXEL * PIXEL;
		}

		/**
		 * Values of 1 or less are inside. Shears mirror one ellipse 1.5 cells to each side of
		 * centre, and the trident joins a narrow middle ellipse with two side ellipses 2.5 cells
		 * out, raised by 0.4.
		 */
		double distance(double u, double v) {
			return switch (style) {
				case SHEARS -> ellipse(Math.abs(u) - 1.5, v, width - 1.5, height);
				case TRIDENT -> Math.min(
						ellipse(u, v, 0.88, height),
						ellipse(Math.abs(u) - 2.5, v - 0.4, width - 2.5, height * 0.72)
				);
				default -> ellipse(u, v, width, height);
			};
		}

		private static double ellipse(double u, double v, double radiusU, double radiusV) {
			double a = u / radiusU;
			double b = v / radiusV;
			return a * a + b * b;
		}
	}

	/**
	 * A face's plane, with grid axes and the face's bounds measured in that grid's coordinates.
	 */
	@Environment(EnvType.CLIENT)
	private record Surface(
			SliceMesh.Face face,
			class_243 origin,
			class_243 normal,
			class_243 windingNormal,
			class_243 axisU,
			class_243 axisV,
			double originU,
			double originV,
			double minU,
			double minV,
			double maxU,
			double maxV
	) {
		/**
		 * Takes the first non-collinear triple starting from vertex 0 and orients the normal to
		 * agree with vertex 0's stored normal. It returns null for fewer than three vertices, for
		 * fully collinear faces, or for vertices more than 0.00001 off the plane.
		 */
		static Surface of(SliceMesh.Face face) {
			var vertices = face.vertices();
			if (vertices.size() < 3) {
				return null;
			}

			class_243 origin = vertices.get(0).position();
			class_243 axisU = class_243.field_1353;
			class_243 windingNormal = class_243.field_1353;
			for (int i = 1; i + 1 < vertices.size(); i++) {
				axisU = vertices.get(i).position().method_1020(origin).method_1029();
				windingNormal = axisU.method_1036(
						vertices.get(i + 1).position().method_1020(origin)).method_1029();
				if (windingNormal.method_1027() > 0.5) {
					break;
				}
			}
			if (windingNormal.method_1027() < 0.5) {
				return null;
			}
			class_243 normal = windingNormal.method_1026(vertices.get(0).normal()) < 0
					? windingNormal.method_22882()
					: windingNormal;

			class_243 axisV = normal.method_1036(axisU);
			for (var vertex : vertices) {
				if (Math.abs(vertex.position().method_1020(origin).method_1026(normal)) > EPSILON * 10) {
					return null;
				}
			}
			return grid(face, origin, normal, windingNormal, axisU, axisV,
					origin.method_1026(axisU), origin.method_1026(axisV));
		}

		/**
		 * Keeps this face's plane but measures cells on another surface's axes and origin.
		 */
		Surface withGrid(Surface grid) {
			return grid(face, origin, normal, windingNormal, grid.axisU, grid.axisV,
					grid.originU, grid.originV);
		}

		private static Surface grid(
				SliceMesh.Face face,
				class_243 origin,
				class_243 normal,
				class_243 windingNormal,
				class_243 axisU,
				class_243 axisV,
				double originU,
				double originV
		) {
			double minU = Double.POSITIVE_INFINITY;
			double minV = Double.POSITIVE_INFINITY;
			double maxU = Double.NEGATIVE_INFINITY;
			double maxV = Double.NEGATIVE_INFINITY;
			for (var vertex : face.vertices()) {
				var position = vertex.position();
				double u = position.method_1026(axisU) - originU;
				double v = position.method_1026(axisV) - originV;
				minU = Math.min(minU, u);
				minV = Math.min(minV, v);
				maxU = Math.max(maxU, u);
				maxV = Math.max(maxV, v);
			}
			return new Surface(face, origin, normal, windingNormal, axisU, axisV,
					originU, originV, minU, minV, maxU, maxV);
		}

		/**
		 * The axis sum has no normal component, so project moves it onto this face's plane.
		 */
		class_243 cellPosition(Cell cell) {
			class_243 point = axisU.method_1021(originU + (cell.x + 0.5) * PIXEL)
					.method_1019(axisV.method_1021(originV + (cell.y + 0.5) * PIXEL));
			return project(point);
		}

		double u(class_243 point) {
			return point.method_1026(axisU) - originU;
		}

		double v(class_243 point) {
			return point.method_1026(axisV) - originV;
		}

		double distance(class_243 point) {
			return point.method_1020(origin).method_1026(normal);
		}

		class_243 project(class_243 point) {
			return point.method_1020(normal.method_1021(distance(point)));
		}

		/**
		 * Treats the face as convex: the point must lie on the inner side of every edge about the
		 * winding normal, within EPSILON.
		 */
		boolean contains(class_243 point) {
			var vertices = face.vertices();
			var previous = vertices.get(vertices.size() - 1).position();
			for (var vertex : vertices) {
				var current = vertex.position();
				double turn = windingNormal.method_1026(
						current.method_1020(previous).method_1036(point.method_1020(previous)));
				if (turn < -EPSILON) {
					return false;
				}
				previous = current;
			}
			return true;
		}

		/**
		 * Returns the projection when it lies inside the face, otherwise the nearest point on any
		 * edge, found with a clamped edge parameter.
		 */
		class_243 closest(class_243 point) {
			var projected = project(point);
			if (contains(projected)) {
				return projected;
			}

			var vertices = face.vertices();
			var previous = vertices.get(vertices.size() - 1).position();
			class_243 nearest = previous;
			double bestDistance = point.method_1025(nearest);
			for (var vertex : vertices) {
				var current = vertex.position();
				var edge = current.method_1020(previous);
				double length = edge.method_1027();
				if (length > 1e-12) {
					double weight = Math.max(0.0, Math.min(1.0,
							edge.method_1026(point.method_1020(previous)) / length));
					var candidate = previous.method_1019(edge.method_1021(weight));
					double distance = point.method_1025(candidate);
					if (distance < bestDistance) {
						bestDistance = distance;
						nearest = candidate;
					}
				}
				previous = current;
			}
			return nearest;
		}
	}
}
