// Stand-in for glide-transformations' gpu InvertFilterTransformation: each colour channel
// becomes 255 minus itself, through a ColorMatrix instead of OpenGL.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class InvertFilterTransformation extends BitmapTransformation {
	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		return matrix(src, new ColorMatrix(new float[] {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
	}
}
