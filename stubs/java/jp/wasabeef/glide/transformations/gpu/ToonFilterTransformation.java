// Stand-in for glide-transformations' gpu ToonFilterTransformation (real name): black where the edge strength passes the
// threshold, elsewhere each colour channel rounded to the number of levels; computed on the pixels instead of OpenGL.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class ToonFilterTransformation extends BitmapTransformation {
	private final float threshold, levels;

	public ToonFilterTransformation(float threshold, float quantizationLevels) {
		super(threshold, quantizationLevels);
		this.threshold = threshold;
		this.levels = quantizationLevels;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = pixels(src);
		float[] edge = edges(px, w, h);
		for (int i = 0; i < px.length; i++) {
			int c = px[i], a = c & 0xff000000;
			px[i] = edge[i] > threshold ? a : a | level(c >> 16 & 255) << 16 | level(c >> 8 & 255) << 8 | level(c & 255);
		}
		return bitmap(px, w, h);
	}

	private int level(int channel) {
		return Math.min(255, Math.round(Math.round(channel / 255f * levels) / levels * 255f));
	}
}
