// Stand-in for glide-transformations' GrayscaleTransformation (shrunk name jp.a.a.a.d): removes all saturation.
package jp.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class d extends a_2 {
	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(0f);
		return matrix(src, m);
	}
}
