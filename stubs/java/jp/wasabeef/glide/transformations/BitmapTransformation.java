// Stand-in for glide-transformations' BitmapTransformation: base of the photo filters, which
// work on the bitmap's pixels or through a ColorMatrix. The key holds the filter's class and parameters.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;

import java.util.Arrays;

/**
 * transform ignores outWidth and outHeight, so each filter returns a new bitmap the size of the
 * source. The library's transformations are handed the target size and take their output bitmaps
 * from Glide's bitmap pool.
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {
	private final String key;

	protected BitmapTransformation(Object... params) {
		key = getClass().getName() + Arrays.toString(params);
	}

	@Override
	public String key() {
		return key;
	}

	@Override
	public Bitmap transform(Context context, Bitmap src, int outWidth, int outHeight) {
		return apply(context, src);
	}

	protected abstract Bitmap apply(Context context, Bitmap src);

	/** A new bitmap of the source drawn through a colour matrix. */
	protected static Bitmap matrix(Bitmap src, ColorMatrix matrix) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	protected static int[] pixels(Bitmap src) {
		int[] px = new int[src.getWidth() * src.getHeight()];
		src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return px;
	}

	protected static Bitmap bitmap(int[] px, int width, int height) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, width, 0, 0, width, height);
		return out;
	}

	/** Sobel edge strength (0..~1) of each pixel's luminance. */
	protected static float[] edges(int[] px, int w, int h) {
		float[] lum = new float[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			lum[i] = (0.299f * (c >> 16 & 255) + 0.587f * (c >> 8 & 255) + 0.114f * (c & 255)) / 255f;
		}
		float[] mag = new float[px.length];
		for (int y = 0; y < h; y++) {
			int ym = Math.max(0, y - 1) * w, yp = Math.min(h - 1, y + 1) * w, y0 = y * w;
			for (int x = 0; x < w; x++) {
				int xm = Math.max(0, x - 1), xp = Math.min(w - 1, x + 1);
				float gx = lum[ym + xp] + 2 * lum[y0 + xp] + lum[yp + xp] - lum[ym + xm] - 2 * lum[y0 + xm] - lum[yp + xm];
				float gy = lum[yp + xm] + 2 * lum[yp + x] + lum[yp + xp] - lum[ym + xm] - 2 * lum[ym + x] - lum[ym + xp];
				mag[y0 + x] = (float) Math.sqrt(gx * gx + gy * gy);
			}
		}
		return mag;
	}
}
