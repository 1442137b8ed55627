// Stand-in for AndroidImageSlider's SliderLayout (com.daimajia.slider.library): a slideshow view. It
// shows its slides one after another on its own (startAutoCycle: each slide stays for the delay,
// then the next one comes in with the preset transformer over the transition time), goes back to
// the first after the last, and tells page listeners of each change.
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its slides in a list and hands the pager one slide's view at a time, where the library
 * goes through a pager adapter. Auto-cycling is a Runnable on a main-thread Handler that touch
 * events remove and post again. A touch here only pauses or stops the cycle and never swipes to
 * another slide, unlike the library's pager, which follows a drag. The indicator is a TextView of
 * filled and hollow circle characters, rebuilt after each add, clear and cycled move.
 */
public class SliderLayout extends RelativeLayout {
	public enum PresetIndicators {
		Center_Bottom
	}

	/** How the next slide comes in; see transformPage. */
	public enum Transformer implements ViewPagerEx.PageTransformer {
		Accordion, Background2Foreground, CubeIn, Default, DepthPage, Fade, FlipHorizontal, FlipPage,
		Foreground2Background, RotateDown, RotateUp, Stack, Tablet, ZoomIn, ZoomOut, ZoomOutSlide;

		@Override
		public void transformPage(View page, float position) {
			float width = page.getWidth();
			float away = Math.abs(position);
			page.setTranslationX(position * width);
			switch (this) {
				case Accordion:
					page.setTranslationX(0);
					page.setPivotX(position < 0 ? 0 : width);
					page.setScaleX(1 - away);
					break;
				case Background2Foreground:
					page.setScaleX(position > 0 ? 1 - away : 1);
					page.setScaleY(position > 0 ? 1 - away : 1);
					page.setTranslationX(position > 0 ? 0 : position * width);
					break;
				case Foreground2Background:
					page.setScaleX(position < 0 ? 1 - away : 1);
					page.setScaleY(position < 0 ? 1 - away : 1);
					page.setTranslationX(position < 0 ? 0 : position * width);
					break;
				case CubeIn:
					page.setPivotX(position > 0 ? 0 : width);
					page.setRotationY(90 * position);
					break;
				case DepthPage:
				case ZoomIn:
					if (position > 0 || this == ZoomIn) {
						page.setTranslationX(0);
						page.setAlpha(1 - away);
						float scale = this == ZoomIn && position < 0 ? 1 + away : 1 - away / 4;
						page.setScaleX(scale);
						page.setScaleY(scale);
					}
					break;
				case Fade:
					page.setTranslationX(0);
					page.setAlpha(1 - away);
					break;
				case FlipHorizontal:
				case FlipPage:
					page.setTranslationX(0);
					if (this == FlipPage) {
						page.setPivotX(position < 0 ? 0 : width);
					}
					page.setRotationY(180 * position);
					page.setAlpha(away < 0.5f ? 1 : 0);
					break;
				case RotateDown:
				case RotateUp:
					page.setPivotY(this == RotateDown ? page.getHeight() : 0);
					page.setRotation((this == RotateDown ? 20 : -20) * position);
					break;
				case Stack:
					page.setTranslationX(position < 0 ? 0 : position * width);
					break;
				case Tablet:
					page.setRotationY(-30 * position);
					break;
				case ZoomOut:
				case ZoomOutSlide:
					float scale = Math.max(this == ZoomOut ? 0.5f : 0.85f, 1 - away);
					page.setScaleX(scale);
					page.setScaleY(scale);
					page.setAlpha(0.5f + 0.5f * (1 - away));
					break;
				default:
					break;
			}
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BaseSliderView> slides = new ArrayList<BaseSliderView>();
	private final ViewPagerEx pager;
	private final TextView indicator;
	private long delay;
	private long transition;
	private boolean cycling;
	private boolean recover;
	private boolean touched;

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (slides.size() > 1) {
				int next = (pager.getCurrentItem() + 1) % slides.size();
				pager.setScrollDuration(transition);
				pager.setCurrentItem(next, slides.get(next).getView());
				showIndicator();
			}
			handler.postDelayed(this, delay + transition);
		}
	};

	public SliderLayout(Context context) {
		this(context, null);
	}

	/**
	 * No styled XML attributes are read here, so a slider declared in a layout gets no
	 * transformer, indicator or cycling from its attributes. It only has them once
	 * setPresetTransformer, setPresetIndicator and startAutoCycle are called, whereas the library
	 * reads its own attributes.
	 */
	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPagerEx(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new TextView(context);
		indicator.setTextColor(Color.WHITE);
		indicator.setShadowLayer(2, 0, 0, Color.BLACK);
		indicator.setVisibility(GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		addView(indicator, params);
	}

	public void setPresetTransformer(Transformer transformer) {
		pager.setPageTransformer(transformer);
	}

	/** A row of dots, one a slide, with the one on show filled. */
	public void setPresetIndicator(PresetIndicators indicator) {
		// The argument is ignored because Center_Bottom is the only preset here, and the dots are
		// text centred at the bottom; the library offers several preset positions for its
		// indicator view.
		this.indicator.setVisibility(VISIBLE);
		showIndicator();
	}

	/** DefaultSliderView slides carry no description, so this animation has nothing to move. */
	public void setCustomAnimation(DescriptionAnimation animation) {
	}

	public void addSlider(BaseSliderView slide) {
		slides.add(slide);
		if (slides.size() == 1) {
			pager.setCurrentItem(0, slide.getView());
		}
		showIndicator();
	}

	public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
		pager.addOnPageChangeListener(listener);
	}

	public void removeOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
		pager.removeOnPageChangeListener(listener);
	}

	/**
	 * Moves to the next slide every delay ms, each move taking transition ms. With autoRecover a
	 * touch only holds the slideshow until the finger lifts; without it a touch stops it.
	 */
	public void startAutoCycle(long delay, long transition, boolean autoRecover) {
		stopAutoCycle();
		this.delay = delay;
		this.transition = transition;
		recover = autoRecover;
		cycling = true;
		handler.postDelayed(cycle, delay);
	}

	public void stopAutoCycle() {
		cycling = false;
		handler.removeCallbacks(cycle);
	}

	public void removeAllSliders() {
		pager.removeAllPages();
		slides.clear();
		showIndicator();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && cycling) {
			handler.removeCallbacks(cycle);
			touched = true;
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touched) {
			touched = false;
			cycling = cycling && recover;
			if (cycling) {
				handler.postDelayed(cycle, delay);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private void showIndicator() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < slides.size(); i++) {
			dots.append(i == pager.getCurrentItem() ? '\u25CF' : '\u25CB');
		}
		indicator.setText(dots);
	}
}
