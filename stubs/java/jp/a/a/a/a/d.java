// Stand-in for glide-transformations' gpu InvertFilterTransformation (shrunk name jp.a.a.a.a.d): each colour channel
// becomes 255 minus itself, through a ColorMatrix instead of OpenGL.
package jp.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class d extends jp.a.a.a.a_2 {
	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		return matrix(src, new ColorMatrix(new float[] {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
	}
}
