// Stand-in for glide-transformations' gpu SketchFilterTransformation (real name): dark lines where the luminance has
// edges on white, computed on the pixels instead of OpenGL.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class SketchFilterTransformation extends BitmapTransformation {
	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = pixels(src);
		float[] edge = edges(px, w, h);
		for (int i = 0; i < px.length; i++) {
			int v = 255 - Math.min(255, Math.round(edge[i] * 255));
			px[i] = (px[i] & 0xff000000) | v << 16 | v << 8 | v;
		}
		return bitmap(px, w, h);
	}
}
