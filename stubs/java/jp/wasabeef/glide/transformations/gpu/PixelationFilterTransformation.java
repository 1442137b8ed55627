// Stand-in for glide-transformations' gpu PixelationFilterTransformation: fills each square
// block of the pixel size with the block's mean colour, computed on the pixels.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class PixelationFilterTransformation extends BitmapTransformation {
	private final float pixel;

	public PixelationFilterTransformation(float pixel) {
		super(pixel);
		this.pixel = pixel;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		// The size is cut to a whole number, so 2.7 gives 2-pixel blocks, unlike the GPU filter,
		// which uses the float size as given.
		int p = (int) pixel, w = src.getWidth(), h = src.getHeight();
		if (p <= 1) {
			return src;
		}
		int[] px = pixels(src);
		for (int by = 0; by < h; by += p) {
			for (int bx = 0; bx < w; bx += p) {
				int ye = Math.min(h, by + p), xe = Math.min(w, bx + p), n = (ye - by) * (xe - bx);
				long a = 0, r = 0, g = 0, b = 0;
				for (int y = by; y < ye; y++) {
					for (int x = bx; x < xe; x++) {
						int c = px[y * w + x];
						a += c >>> 24;
						r += c >> 16 & 255;
						g += c >> 8 & 255;
						b += c & 255;
					}
				}
				int mean = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
				for (int y = by; y < ye; y++) {
					for (int x = bx; x < xe; x++) {
						px[y * w + x] = mean;
					}
				}
			}
		}
		return bitmap(px, w, h);
	}
}
