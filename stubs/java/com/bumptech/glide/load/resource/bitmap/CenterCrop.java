// Stand-in for Glide's CenterCrop, also doing fitCenter and centerInside for the
// options: scales the bitmap to the target size.
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;

public class CenterCrop implements Transformation<Bitmap> {
	public static final int CENTER_CROP = 0, FIT_CENTER = 1, CENTER_INSIDE = 2;
	private final int mode;

	public CenterCrop() {
		this(CENTER_CROP);
	}

	public CenterCrop(int mode) {
		this.mode = mode;
	}

	@Override
	public Bitmap transform(Context context, Bitmap src, int width, int height) {
		int sw = src.getWidth(), sh = src.getHeight();
		if (width <= 0 || height <= 0 || (sw == width && sh == height)) {
			return src;
		}
		float sx = (float) width / sw, sy = (float) height / sh;
		float scale = mode == CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
		if (mode == CENTER_INSIDE && scale >= 1f) {
			return src;
		}
		int w = mode == CENTER_CROP ? width : Math.max(1, Math.round(sw * scale));
		int h = mode == CENTER_CROP ? height : Math.max(1, Math.round(sh * scale));
		// Always ARGB_8888 here; Glide takes the source bitmap's config for the output from its
		// pool.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((w - sw * scale) / 2f, (h - sh * scale) / 2f);
		new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	@Override
	public String key() {
		return "CenterCrop" + mode;
	}
}
