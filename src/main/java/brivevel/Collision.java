package brivevel;

/**
 * Box overlap and the 36 directions of 10 degrees. Positions are in tenths of a pixel.
 */
public class Collision {

	/** cos of 0, 10, ... 90 degrees, scaled by 1000. */
	static final short[] cosTable = { 1000, 985, 940, 866, 766, 643, 500, 342, 174, 0 };

	/** The boxes are given by centre and half-extent. */
	static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return Math.abs(x1 - x2) < w1 + w2 && Math.abs(y1 - y2) < h1 + h2;
	}

	static int cos(int d) {
		d = (d % 36 + 36) % 36;
		if (d > 18)
			d = 36 - d;
		return d > 9 ? -cosTable[18 - d] : cosTable[d];
	}

	/** Callers negate it, since the screen's y grows downward. */
	static int sin(int d) {
		return cos(d - 9);
	}

	/** The direction whose (cos, -sin) points most nearly toward dx, dy: down is 27, up 9. */
	static byte angle(int dx, int dy) {
		byte best = 0;
		int most = Integer.MIN_VALUE;
		for (byte d = 0; d < 36; d++) {
			int along = cos(d) * dx - sin(d) * dy;
			if (along > most) {
				most = along;
				best = d;
			}
		}
		return best;
	}
}
