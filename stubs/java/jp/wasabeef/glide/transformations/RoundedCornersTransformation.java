// Stand-in for glide-transformations' RoundedCornersTransformation: the bitmap inset by the
// margin, with all corners rounded by the radius; outside is transparent.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedCornersTransformation extends BitmapTransformation {
	/**
	 * Only ALL exists here, and the type only enters the key; the library also rounds single
	 * corners, sides or diagonals.
	 */
	public enum CornerType { ALL }

	private final int radius, margin;

	public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
		super(radius, margin, cornerType);
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(margin, margin, w - margin, h - margin), radius, radius, paint);
		return out;
	}
}
