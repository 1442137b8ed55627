// Stand-in for glide-transformations' gpu SepiaFilterTransformation: mixes the bitmap with
// its sepia toning by the intensity (0 unchanged, 1 full sepia), through a ColorMatrix instead of OpenGL.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class SepiaFilterTransformation extends BitmapTransformation {
	private static final float[] SEPIA = {0.393f, 0.769f, 0.189f, 0.349f, 0.686f, 0.168f, 0.272f, 0.534f, 0.131f};
	private final float intensity;

	public SepiaFilterTransformation(float intensity) {
		super(intensity);
		this.intensity = intensity;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		float[] m = new float[20];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				m[row * 5 + col] = intensity * SEPIA[row * 3 + col] + (row == col ? 1 - intensity : 0);
			}
		}
		m[18] = 1;
		return matrix(src, new ColorMatrix(m));
	}
}
