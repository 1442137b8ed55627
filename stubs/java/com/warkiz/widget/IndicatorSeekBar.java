// Stand-in for IndicatorSeekBar 1.x (com.warkiz.widget): a framework SeekBar with a minimum, its
// colours, the two end texts drawn under the track and, while it is dragged, an indicator bubble
// with the value above the thumb.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
	public interface OnSeekBarChangeListener {
		void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

		/** Not called: the bar has no tick sections here. */
		void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUser);

		void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

		void onStopTrackingTouch(IndicatorSeekBar seekBar);
	}

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSeekBarChangeListener listener;
	private String leftText;
	private String rightText;
	private boolean showIndicator;
	private int indicatorTextColor;
	private boolean tracking;

	public IndicatorSeekBar(Context context) {
		this(context, null);
	}

	public IndicatorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		int pad = (int) (28 * density);
		setPadding(pad, pad, pad, pad);
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				invalidate();
				if (listener != null) {
					listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = true;
				if (listener != null) {
					listener.onStartTrackingTouch(IndicatorSeekBar.this, getProgress());
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				tracking = false;
				invalidate();
				if (listener != null) {
					listener.onStopTrackingTouch(IndicatorSeekBar.this);
				}
			}
		});
	}

	public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textY = getHeight() - getPaddingBottom() / 3f;
		if (leftText != null) {
			canvas.drawText(leftText, getPaddingLeft(), textY, textPaint);
		}
		if (rightText != null) {
			canvas.drawText(rightText, getWidth() - getPaddingRight(), textY, textPaint);
		}
		if (showIndicator && tracking) {
			float range = Math.max(1, getMax() - getMin());
			float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (getProgress() - getMin()) / range;
			float half = getPaddingTop() / 2f;
			canvas.drawRoundRect(new RectF(x - half, 0, x + half, getPaddingTop() - 4), 8, 8, bubblePaint);
			int color = textPaint.getColor();
			textPaint.setColor(indicatorTextColor);
			canvas.drawText(String.valueOf(getProgress()), x, half + textPaint.getTextSize() / 3, textPaint);
			textPaint.setColor(color);
		}
	}

	public static class Builder {
		private final Context context;
		private float min = 0;
		private float max = 100;
		private float progress = 0;
		private String leftText;
		private String rightText;
		private boolean showIndicator;
		private Integer backgroundTrackColor;
		private Integer progressTrackColor;
		private Integer thumbColor;
		private Integer indicatorColor;
		private Integer textColor;
		private Integer indicatorTextColor;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMin(float min) {
			this.min = min;
			return this;
		}

		public Builder setMax(float max) {
			this.max = max;
			return this;
		}

		public Builder setProgress(float progress) {
			this.progress = progress;
			return this;
		}

		/** Text at the start of the track. */
		public Builder setLeftEndText(String text) {
			leftText = text;
			return this;
		}

		/** Text at the end of the track. */
		public Builder setRightEndText(String text) {
			rightText = text;
			return this;
		}

		/** Shows the indicator bubble while dragging. */
		public Builder showIndicator(boolean show) {
			showIndicator = show;
			return this;
		}

		/** Background track size (dp); the framework track keeps its own size. */
		public Builder setBackgroundTrackSize(int size) {
			return this;
		}

		public Builder setBackgroundTrackColor(int backgroundTrackColor) {
			this.backgroundTrackColor = backgroundTrackColor;
			return this;
		}

		public Builder setProgressTrackColor(int progressTrackColor) {
			this.progressTrackColor = progressTrackColor;
			return this;
		}

		public Builder setThumbColor(int thumbColor) {
			this.thumbColor = thumbColor;
			return this;
		}

		/** The bar has no ticks here. */
		public Builder setTickNum(int value) {
			return this;
		}

		/** The bar has no ticks here. */
		public Builder setTickType(int value) {
			return this;
		}

		/** Only the continuous bar is drawn here. */
		public Builder setSeekBarType(int type) {
			return this;
		}

		/** Progress track size (dp); the framework track keeps its own size. */
		public Builder setProgressTrackSize(int size) {
			return this;
		}

		/** Colour of the indicator bubble. */
		public Builder setIndicatorColor(int color) {
			indicatorColor = color;
			return this;
		}

		/** A rounded bubble is drawn here. */
		public Builder setIndicatorType(int type) {
			return this;
		}

		/** Colour of the end texts. */
		public Builder setTextColor(int color) {
			textColor = color;
			return this;
		}

		/** Colour of the text in the indicator bubble. */
		public Builder setIndicatorTextColor(int color) {
			indicatorTextColor = color;
			return this;
		}

		public IndicatorSeekBar build() {
			IndicatorSeekBar bar = new IndicatorSeekBar(context);
			bar.setMax(Math.round(max));
			bar.setMin(Math.round(min));
			bar.setProgress(Math.round(progress));
			bar.leftText = leftText;
			bar.rightText = rightText;
			bar.showIndicator = showIndicator;
			if (backgroundTrackColor != null) {
				bar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundTrackColor));
			}
			if (progressTrackColor != null) {
				bar.setProgressTintList(ColorStateList.valueOf(progressTrackColor));
			}
			if (thumbColor != null) {
				bar.setThumbTintList(ColorStateList.valueOf(thumbColor));
			}
			if (indicatorColor != null) {
				bar.bubblePaint.setColor(indicatorColor);
			}
			if (textColor != null) {
				bar.textPaint.setColor(textColor);
			}
			if (indicatorTextColor != null) {
				bar.indicatorTextColor = indicatorTextColor;
			}
			return bar;
		}
	}
}
