package com.dy.common;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * How alike two pictures are, by their colours.
 */
public class PictureContrast {
	/** Both pictures are compared at this edge. */
	private static final int EDGE = 64;
	/** Levels per colour channel: 4 x 4 x 4 = 64 colour bins. */
	private static final int LEVELS = 4;

	/**
	 * The overlap of the two colour histograms in percent, from "0.0" to "100.0", always with one
	 * digit after a '.': "100.0" for the same picture. Transparent pixels, such as the corners of
	 * a round crop, are left out. A missing or fully transparent picture gives "0.0".
	 */
	public static String similarity(Bitmap a, Bitmap b) {
		long[] ha = new long[LEVELS * LEVELS * LEVELS];
		long[] hb = new long[ha.length];
		long na = histogram(a, ha);
		long nb = histogram(b, hb);
		long tenths = 0;
		if (na > 0 && nb > 0) {
			// Each bin counts the smaller of its two shares; the counts are cross-multiplied so
			// that equal histograms give exactly 1000 tenths.
			long common = 0;
			for (int i = 0; i < ha.length; i++) {
				common += Math.min(ha[i] * nb, hb[i] * na);
			}
			tenths = common * 1000 / (na * nb);
		}
		return tenths / 10 + "." + tenths % 10;
	}

	/**
	 * Fills h with the colour bins of bm scaled to EDGE x EDGE and returns the number of opaque
	 * pixels counted.
	 */
	private static long histogram(Bitmap bm, long[] h) {
		if (bm == null || bm.getWidth() == 0 || bm.getHeight() == 0) {
			return 0;
		}
		Bitmap small = Bitmap.createScaledBitmap(bm, EDGE, EDGE, true);
		int[] pixels = new int[EDGE * EDGE];
		small.getPixels(pixels, 0, EDGE, 0, 0, EDGE, EDGE);
		if (small != bm) {
			small.recycle();
		}
		long n = 0;
		for (int p : pixels) {
			if (Color.alpha(p) < 128) {
				continue;
			}
			int r = Color.red(p) * LEVELS / 256;
			int g = Color.green(p) * LEVELS / 256;
			int b = Color.blue(p) * LEVELS / 256;
			h[(r * LEVELS + g) * LEVELS + b]++;
			n++;
		}
		return n;
	}
}
