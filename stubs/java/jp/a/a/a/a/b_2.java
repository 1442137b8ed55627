// Stand-in for glide-transformations' gpu ContrastFilterTransformation (shrunk name jp.a.a.a.a.b_2): scales each
// colour channel's distance from mid-grey by the contrast (1 unchanged), through a ColorMatrix instead of OpenGL.
package jp.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class b_2 extends jp.a.a.a.a_2 {
	private final float contrast;

	public b_2(float contrast) {
		super(contrast);
		this.contrast = contrast;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		float k = contrast, t = 127.5f * (1 - k);
		return matrix(src, new ColorMatrix(new float[] {k, 0, 0, 0, t, 0, k, 0, 0, t, 0, 0, k, 0, t, 0, 0, 0, 1, 0}));
	}
}
