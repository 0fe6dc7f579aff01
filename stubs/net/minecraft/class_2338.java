// Stand-in for Minecraft 1.20.1's BlockPos (intermediary class_2338); not the game's code.
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class class_2338 extends class_2382 {
	// Packed long layout: X in the top 26 bits, Z in the next 26, Y in the low 12 (all two's complement).
	private static final int XZ_BITS = 26;
	private static final int Y_BITS = 12;
	private static final long XZ_MASK = (1L << XZ_BITS) - 1L;
	private static final long Y_MASK = (1L << Y_BITS) - 1L;
	private static final int Z_SHIFT = Y_BITS;
	private static final int X_SHIFT = Y_BITS + XZ_BITS;

	public class_2338(int x, int y, int z) {
		super(x, y, z);
	}

	public static class_2338 method_49637(double x, double y, double z) {
		return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
	}

	public long method_10063() {
		return ((long) method_10263() & XZ_MASK) << X_SHIFT | ((long) method_10260() & XZ_MASK) << Z_SHIFT
				| ((long) method_10264() & Y_MASK);
	}

	public static class_2338 method_10092(long packed) {
		int x = (int) (packed >> X_SHIFT);
		int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
		int z = (int) (packed << (64 - X_SHIFT) >> (64 - XZ_BITS));
		return new class_2338(x, y, z);
	}

	// add(int, int, int)
	public class_2338 method_10069(int x, int y, int z) {
		// Adding zeros still makes a new position here; the game returns this.
		return new class_2338(method_10263() + x, method_10264() + y, method_10260() + z);
	}

	public class_2338 method_10084() {
		return new class_2338(method_10263(), method_10264() + 1, method_10260());
	}

	public class_2338 method_10074() {
		return new class_2338(method_10263(), method_10264() - 1, method_10260());
	}

	public class_2338 method_10062() {
		return this;
	}

	// Every position in the box spanned by the two corners (inclusive); X varies fastest, then Y, then Z.
	// The same Mutable is yielded each step; call method_10062 to keep one.
	public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
		int minX = Math.min(a.method_10263(), b.method_10263()), maxX = Math.max(a.method_10263(), b.method_10263());
		int minY = Math.min(a.method_10264(), b.method_10264()), maxY = Math.max(a.method_10264(), b.method_10264());
		int minZ = Math.min(a.method_10260(), b.method_10260()), maxZ = Math.max(a.method_10260(), b.method_10260());
		long sizeX = maxX - minX + 1L, sizeY = maxY - minY + 1L, sizeZ = maxZ - minZ + 1L;
		long total = sizeX * sizeY * sizeZ;
		return () -> new Iterator<>() {
			private final class_2339 cursor = new class_2339();
			private long index;

			@Override
			public boolean hasNext() {
				return index < total;
			}

			@Override
			public class_2338 next() {
				if (index >= total) throw new NoSuchElementException();
				long i = index++;
				return cursor.method_10103((int) (minX + i % sizeX), (int) (minY + i / sizeX % sizeY),
						(int) (minZ + i / sizeX / sizeY));
			}
		};
	}

	public static class class_2339 extends class_2338 {
		public class_2339() {
			this(0, 0, 0);
		}

		public class_2339(int x, int y, int z) {
			super(x, y, z);
		}

		public class_2339 method_10103(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		@Override
		public class_2338 method_10062() {
			return new class_2338(x, y, z);
		}
	}
}
