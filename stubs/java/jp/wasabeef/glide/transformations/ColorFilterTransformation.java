// Stand-in for glide-transformations' ColorFilterTransformation: lays the colour, with its
// alpha, over the bitmap's opaque parts.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ColorFilterTransformation extends BitmapTransformation {
	private final int color;

	public ColorFilterTransformation(int color) {
		super(color);
		this.color = color;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}
}
