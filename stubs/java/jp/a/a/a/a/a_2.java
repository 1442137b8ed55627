// Stand-in for glide-transformations' gpu BrightnessFilterTransformation (shrunk name jp.a.a.a.a.a_2): adds the
// brightness (-1..1, 0 unchanged) to each colour channel, through a ColorMatrix instead of OpenGL.
package jp.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class a_2 extends jp.a.a.a.a_2 {
	private final float brightness;

	public a_2(float brightness) {
		super(brightness);
		this.brightness = brightness;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		float t = brightness * 255f;
		return matrix(src, new ColorMatrix(new float[] {1, 0, 0, 0, t, 0, 1, 0, 0, t, 0, 0, 1, 0, t, 0, 0, 0, 1, 0}));
	}
}
