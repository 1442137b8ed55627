// Stand-in for glide-transformations' BlurTransformation: shrinks the bitmap by the sampling
// factor, blurs it with three box passes of the radius each way, and scales it back.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurTransformation extends BitmapTransformation {
	private final int radius, sampling;

	public BlurTransformation(int radius, int sampling) {
		super(radius, sampling);
		this.radius = radius;
		this.sampling = Math.max(1, sampling);
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		int w = Math.max(1, src.getWidth() / sampling), h = Math.max(1, src.getHeight() / sampling);
		Bitmap small = sampling == 1 ? src : Bitmap.createScaledBitmap(src, w, h, true);
		int[] px = pixels(small), tmp = new int[px.length];
		for (int pass = 0; pass < 3; pass++) {
			box(px, tmp, w, h, radius);
			box(tmp, px, h, w, radius);
		}
		Bitmap out = bitmap(px, w, h);
		return sampling == 1 ? out : Bitmap.createScaledBitmap(out, src.getWidth(), src.getHeight(), true);
	}

	/** Averages each row over [x - r, x + r] (edges repeated) and writes the result transposed. */
	private static void box(int[] in, int[] out, int w, int h, int r) {
		int n = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w, a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[row + Math.min(w - 1, Math.max(0, i))];
				a += c >>> 24;
				red += c >> 16 & 255;
				g += c >> 8 & 255;
				b += c & 255;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
				int cOut = in[row + Math.max(0, x - r)], cIn = in[row + Math.min(w - 1, x + r + 1)];
				a += (cIn >>> 24) - (cOut >>> 24);
				red += (cIn >> 16 & 255) - (cOut >> 16 & 255);
				g += (cIn >> 8 & 255) - (cOut >> 8 & 255);
				b += (cIn & 255) - (cOut & 255);
			}
		}
	}
}
