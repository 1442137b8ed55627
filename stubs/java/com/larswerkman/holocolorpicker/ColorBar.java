// Part of the colour picker stand-in: a horizontal bar that shows the range one part of the picker's colour can take
// and sets it from where it is touched. The four bars (OpacityBar, SVBar, SaturationBar, ValueBar) say what that
// part is.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class ColorBar extends View {
	ColorPicker picker;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		pointerPaint.setColor(Color.WHITE);
	}

	/** Where the picker's colour lies on the bar, 0 at the left end to 1 at the right end. */
	abstract float position();

	/** Sets the picker's colour from a place on the bar. */
	abstract void apply(float position);

	/** The colour the bar shows at a place. */
	abstract int colorAt(float position);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (240 * getResources().getDisplayMetrics().density), widthMeasureSpec),
				resolveSize((int) (36 * getResources().getDisplayMetrics().density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (picker == null) {
			return;
		}
		float radius = getHeight() / 3f;
		float left = radius;
		float right = getWidth() - radius;
		int[] colors = new int[5];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = colorAt(i / (colors.length - 1f));
		}
		barPaint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
		float cy = getHeight() / 2f;
		canvas.drawRect(left, cy - radius / 2, right, cy + radius / 2, barPaint);
		canvas.drawCircle(left + (right - left) * position(), cy, radius, pointerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (picker == null) {
			return false;
		}
		float radius = getHeight() / 3f;
		float position = (event.getX() - radius) / Math.max(1f, getWidth() - 2 * radius);
		apply(Math.max(0f, Math.min(1f, position)));
		picker.changed(event.getAction() == MotionEvent.ACTION_UP);
		return true;
	}

	float[] hsv(float saturation, float value) {
		return new float[] {picker.hsv[0], saturation, value};
	}
}
