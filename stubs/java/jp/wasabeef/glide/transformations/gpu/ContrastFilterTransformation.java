// Stand-in for glide-transformations' gpu ContrastFilterTransformation: scales each
// colour channel's distance from mid-grey by the contrast (1 unchanged), through a ColorMatrix instead of OpenGL.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class ContrastFilterTransformation extends BitmapTransformation {
	private final float contrast;

	public ContrastFilterTransformation(float contrast) {
		super(contrast);
		this.contrast = contrast;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		float k = contrast, t = 127.5f * (1 - k);
		return matrix(src, new ColorMatrix(new float[] {k, 0, 0, 0, t, 0, k, 0, 0, t, 0, 0, k, 0, t, 0, 0, 0, 1, 0}));
	}
}
