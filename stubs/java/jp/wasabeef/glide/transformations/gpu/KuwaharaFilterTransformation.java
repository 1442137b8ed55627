// Stand-in for glide-transformations' gpu KuwaharaFilterTransformation: each pixel takes the
// mean colour of whichever of its four (radius+1)-square neighbourhoods varies least, computed on the pixels.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class KuwaharaFilterTransformation extends BitmapTransformation {
	private final int radius;

	public KuwaharaFilterTransformation(int radius) {
		super(radius);
		this.radius = radius;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		if (radius <= 0) {
			return src;
		}
		int w = src.getWidth(), h = src.getHeight(), r = radius, stride = w + 1;
		int[] px = pixels(src);
		// summed-area tables of each channel and of the squared channels
		long[] sr = new long[stride * (h + 1)], sg = new long[sr.length], sb = new long[sr.length], sq = new long[sr.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x], red = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
				int i = (y + 1) * stride + x + 1, up = i - stride;
				sr[i] = red + sr[i - 1] + sr[up] - sr[up - 1];
				sg[i] = g + sg[i - 1] + sg[up] - sg[up - 1];
				sb[i] = b + sb[i - 1] + sb[up] - sb[up - 1];
				sq[i] = red * red + g * g + b * b + sq[i - 1] + sq[up] - sq[up - 1];
			}
		}
		int[] out = new int[px.length];
		long[] sums = new long[4];
		long[][] tables = {sr, sg, sb, sq};
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double best = Double.MAX_VALUE;
				int color = px[y * w + x];
				for (int q = 0; q < 4; q++) {
					int x0 = (q & 1) == 0 ? Math.max(0, x - r) : x, x1 = (q & 1) == 0 ? x : Math.min(w - 1, x + r);
					int y0 = q < 2 ? Math.max(0, y - r) : y, y1 = q < 2 ? y : Math.min(h - 1, y + r);
					long n = (long) (x1 - x0 + 1) * (y1 - y0 + 1);
					for (int t = 0; t < 4; t++) {
						long[] s = tables[t];
						sums[t] = s[(y1 + 1) * stride + x1 + 1] - s[y0 * stride + x1 + 1] - s[(y1 + 1) * stride + x0] + s[y0 * stride + x0];
					}
					double mr = (double) sums[0] / n, mg = (double) sums[1] / n, mb = (double) sums[2] / n;
					double variance = (double) sums[3] / n - mr * mr - mg * mg - mb * mb;
					if (variance < best) {
						best = variance;
						color = (px[y * w + x] & 0xff000000) | (int) Math.round(mr) << 16 | (int) Math.round(mg) << 8 | (int) Math.round(mb);
					}
				}
				out[y * w + x] = color;
			}
		}
		return bitmap(out, w, h);
	}
}
