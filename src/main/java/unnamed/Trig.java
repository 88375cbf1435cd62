/*
 * Integer trigonometry on 32-step angles, where 8 steps make a quarter turn, with lookup tables in
 * which 10000 stands for 1. normalizeAngle wraps any angle into 0..31 before a table lookup.
 * sector() turns a vector into an even step by scanning the tangent table, and sectorAndDistance
 * adds a length estimate from the same tables.
 */
package unnamed;

public class Trig {

	private static final int[] tangents = {0, 1989, 4142, 6682, 10000, 14966, 24142, 50273, Integer.MAX_VALUE, -50273, -24142, -14966, -10000, -6682, -4142, -1989, 0, 1989, 4142, 6682, 10000, 14966, 24142, 50273, Integer.MAX_VALUE, -50273, -24142, -14966, -10000, -6682, -4142, -1989};
	private static final int[] sines = {0, 1951, 3827, 5556, 7071, 8315, 9239, 9808, 10000, 9808, 9239, 8315, 7071, 5556, 3827, 1951, 0, -1951, -3827, -5556, -7071, -8315, -9239, -9808, -10000, -9808, -9239, -8315, -7071, -5556, -3827, -1951};
	private static final int[] cosines = {10000, 9808, 9239, 8315, 7071, 5556, 3827, 1951, 0, -1951, -3827, -5556, -7071, -8315, -9239, -9808, -10000, -9808, -9239, -8315, -7071, -5556, -3827, -1951, 0, 1951, 3827, 5556, 7071, 8315, 9239, 9808};

	public static int normalizeAngle(int i) {
		// i >> 5 << 5 floors to a multiple of 32, so -3 gives -3 - (-32) = 29.
		int j = i - (i >> 5 << 5);
		if (j < 0) {
			j += 32;
		}
		return j;
	}

	public static int sine(int i) {
		return sines[normalizeAngle(i)];
	}

	public static int cosine(int i) {
		return cosines[normalizeAngle(i)];
	}

	public static int scaledSine(int i, int j) {
		i = sine(i);
		return i * j / 10000;
	}

	public static int scaledCosine(int i, int j) {
		// The cosine is negated, so angle 0 with length 5 gives -5.
		i = -1 * cosine(i);
		return i * j / 10000;
	}

	/**
	 * Returns an even step from 0 to 30, and 0 for the zero vector. In each quadrant, ratio times
	 * 10000 is scanned against tangents from a start index until an entry reaches it, then rounded
	 * down to even. For (3, -10) the ratio 3000 passes 1989, stops at 4142 and gives index 2.
	 * Components must stay within 214748 so the products fit in an int.
	 */
	public static int sector(int i, int j) {
		int l;
		if (i > 0) {
			if (j > 0) {
				if (i > j) {
					i = (-1 * i * 10000) / j;
					for (l = 9; i > tangents[l]; l++);
					return l >> 1 << 1;
				}
				if (i < j) {
					i = (-1 * i * 10000) / j;
					for (l = 13; i > tangents[l]; l++);
					return l >> 1 << 1;
				}
				return 12;
			}
			if (j < 0) {
				j *= -1;
				if (i > j) {
					i = (i * 10000) / j;
					for (l = 5; i > tangents[l]; l++);
					return l >> 1 << 1;
				}
				if (i < j) {
					i = (i * 10000) / j;
					for (l = 1; i > tangents[l]; l++);
					return l >> 1 << 1;
				}
				return 4;
			}
			return 8;
		}
		if (i < 0) {
			i *= -1;
			if (j > 0) {
				if (i > j) {
					i = (i * 10000) / j;
					for (l = 21; i > tangents[l]; l++);
					return l >> 1 << 1;
				}
				if (i < j) {
					i = (i * 10000) / j;
					for (l = 17; i > tangents[l]; l++);
					return l >> 1 << 1;
				}
				return 20;
			}
			if (j < 0) {
				j *= -1;
				if (i > j) {
					i = (-1 * i * 10000) / j;
					for (l = 25; i > tangents[l]; l++);
					return l >> 1 << 1;
				}
				if (i < j) {
					i = (-1 * i * 10000) / j;
					for (l = 29; i > tangents[l]; l++) {
						if (l >= 31) {
							break;
						}
					}
					if (i > tangents[l]) {
						l = 0;
					}
					return l >> 1 << 1;
				}
				return 28;
			}
			return 24;
		}
		if (j < 0) {
			return 0;
		}
		if (j > 0) {
			return 16;
		}
		return 0;
	}
	
	public static SectorResult sectorAndDistance(int i, int j) {
		int sec = sector(i, j);
		int dist;
		// Sectors 0, 8, 16 and 24 lie on the axes, where a sine or cosine entry is 0, so a single
		// component gives the length; elsewhere two estimates are averaged.
		if (sec == 0 || sec == 16) {
			dist = Math.abs(j);
		} else if (sec == 8 || sec == 24) {
			dist = Math.abs(i);
		} else {
			dist = Math.abs((i * 10000) / sines[sec]);
			int k = Math.abs((j * 10000) / cosines[sec]);
			dist = (dist + k) >> 1;
		}
		return(new SectorResult(sec, dist));
	}

}
