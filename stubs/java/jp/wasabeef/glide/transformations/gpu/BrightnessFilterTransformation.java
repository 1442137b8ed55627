// Stand-in for glide-transformations' gpu BrightnessFilterTransformation: adds the
// brightness (-1..1, 0 unchanged) to each colour channel, through a ColorMatrix instead of OpenGL.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class BrightnessFilterTransformation extends BitmapTransformation {
	private final float brightness;

	public BrightnessFilterTransformation(float brightness) {
		super(brightness);
		this.brightness = brightness;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		float t = brightness * 255f;
		return matrix(src, new ColorMatrix(new float[] {1, 0, 0, 0, t, 0, 1, 0, 0, t, 0, 0, 1, 0, t, 0, 0, 0, 1, 0}));
	}
}
