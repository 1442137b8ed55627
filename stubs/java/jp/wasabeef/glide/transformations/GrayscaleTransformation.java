// Stand-in for glide-transformations' GrayscaleTransformation: removes all saturation.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GrayscaleTransformation extends BitmapTransformation {
	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(0f);
		return matrix(src, m);
	}
}
