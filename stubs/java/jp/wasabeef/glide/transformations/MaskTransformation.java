// Stand-in for glide-transformations' MaskTransformation: keeps the bitmap only where the mask
// drawable, stretched over it, is opaque.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

public class MaskTransformation extends BitmapTransformation {
	private final int maskId;

	public MaskTransformation(int maskId) {
		super(maskId);
		this.maskId = maskId;
	}

	@Override
	protected Bitmap apply(Context context, Bitmap src) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Drawable mask = context.getDrawable(maskId);
		mask.setBounds(0, 0, src.getWidth(), src.getHeight());
		mask.draw(canvas);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}
}
