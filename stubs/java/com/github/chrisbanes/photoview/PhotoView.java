// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView that fits its bitmap to the
// view and zooms it with a pinch or a double tap (1x to 3x), panning while zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getZoom() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap only toggles between 1x and 2x here; PhotoView by default steps from
				// 1x to 1.75x, then to 3x, then back to 1x.
				zoomTo(getZoom() > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getZoom() > 1f) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		zoomMatrix.reset();
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private void fit() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		apply();
	}

	private float getZoom() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomTo(float zoom, float focusX, float focusY) {
		zoom = Math.max(1f, Math.min(MAX_SCALE, zoom));
		if (zoom == 1f) {
			zoomMatrix.reset();
		} else {
			float factor = zoom / getZoom();
			zoomMatrix.postScale(factor, factor, focusX, focusY);
		}
		apply();
	}

	/** Keeps the zoomed image over the view: no gap at an edge while it is larger than the view. */
	private void apply() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
				: Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
		float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
				: Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
		zoomMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		setImageMatrix(drawMatrix);
	}
}
