// Stand-in for HoloColorPicker's ColorPicker: a hue ring around a centre that shows the picked colour (and the old
// colour on its left half when asked). Bars attached with add..Bar change the other parts of the colour. The
// OnColorSelectedListener is called with the colour when a drag on the ring or a bar ends.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPicker extends View {
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	/** Hue, saturation and value of the picked colour. */
	final float[] hsv = {0f, 1f, 1f};
	int alpha = 255;
	private final List<ColorBar> bars = new ArrayList<ColorBar>();
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int oldColor;
	private boolean showOldColor = true;
	private OnColorSelectedListener listener;

	public ColorPicker(Context context) {
		this(context, null);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	public void addSVBar(SVBar bar) {
		attach(bar);
	}

	public void addOpacityBar(OpacityBar bar) {
		attach(bar);
	}

	public void addSaturationBar(SaturationBar bar) {
		attach(bar);
	}

	public void addValueBar(ValueBar bar) {
		attach(bar);
	}

	/** The colour the picking starts from; the picker starts with it as its colour too. */
	public void setOldCenterColor(int color) {
		oldColor = color;
		alpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		changed(false);
	}

	public void setShowOldCenterColor(boolean show) {
		showOldColor = show;
		invalidate();
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	/** Redraws the picker and its bars; a finished drag (selected) is reported to the listener. */
	void changed(boolean selected) {
		invalidate();
		for (ColorBar bar : bars) {
			bar.invalidate();
		}
		if (selected && listener != null) {
			listener.onColorSelected(getColor());
		}
	}

	private void attach(ColorBar bar) {
		bar.picker = this;
		bars.add(bar);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = Math.min(resolveSize((int) (240 * getResources().getDisplayMetrics().density), widthMeasureSpec),
				resolveSize(Integer.MAX_VALUE, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float stroke = Math.min(cx, cy) / 5;
		float ring = Math.min(cx, cy) - stroke / 2;
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] {360f * i / (hues.length - 1), 1f, 1f});
		}
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setShader(new SweepGradient(cx, cy, hues, null));
		canvas.drawCircle(cx, cy, ring, ringPaint);

		float center = ring / 2;
		RectF oval = new RectF(cx - center, cy - center, cx + center, cy + center);
		fillPaint.setColor(getColor());
		if (showOldColor) {
			canvas.drawArc(oval, -90, 180, true, fillPaint);
			fillPaint.setColor(oldColor);
			canvas.drawArc(oval, 90, 180, true, fillPaint);
		} else {
			canvas.drawOval(oval, fillPaint);
		}
		double angle = Math.toRadians(hsv[0]);
		fillPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx + ring * (float) Math.cos(angle), cy + ring * (float) Math.sin(angle), stroke / 2, fillPaint);
	}

	/** A touch on the ring sets the hue (clockwise from the right). */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		if (event.getAction() == MotionEvent.ACTION_DOWN && Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 4f) {
			return false;
		}
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		hsv[0] = hue < 0 ? hue + 360 : hue;
		int action = event.getAction();
		changed(action == MotionEvent.ACTION_UP);
		return action != MotionEvent.ACTION_CANCEL;
	}
}
