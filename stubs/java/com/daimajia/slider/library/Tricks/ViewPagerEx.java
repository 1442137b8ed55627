// Stand-in for AndroidImageSlider's ViewPagerEx (com.daimajia.slider.library.Tricks): the pager
// inside SliderLayout. It holds the page on show and moves to another one with a page transformer
// over a set time, telling its listeners of the selected page, the scroll and the scroll state.
package com.daimajia.slider.library.Tricks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerEx extends FrameLayout {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/** Places a page for a scroll: position 0 is on show, -1 gone to the left, 1 waiting on the right. */
	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
	private PageTransformer transformer;
	private long duration;
	private View page;
	private int position = -1;
	private ValueAnimator animator;

	public ViewPagerEx(Context context) {
		super(context);
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		listeners.remove(listener);
	}

	public void setPageTransformer(PageTransformer transformer) {
		this.transformer = transformer;
	}

	public void setScrollDuration(long duration) {
		this.duration = duration;
	}

	public int getCurrentItem() {
		return position;
	}

	/** Shows the page at once when nothing is on show, else scrolls from the current page to it. */
	public void setCurrentItem(final int item, final View next) {
		if (animator != null) {
			animator.end();
		}
		final View previous = page;
		final int from = position;
		page = next;
		position = item;
		if (next.getParent() != this) {
			addView(next, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (previous == null || previous == next) {
			return;
		}
		place(next, 1);
		for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
			listener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
			listener.onPageSelected(item);
		}
		animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float offset = (Float) animation.getAnimatedValue();
				place(previous, -offset);
				place(next, 1 - offset);
				for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
					listener.onPageScrolled(from, offset, Math.round(offset * getWidth()));
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				removeView(previous);
				place(previous, 0);
				place(next, 0);
				for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
					listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
				}
			}
		});
		animator.start();
	}

	/** Drops every page. */
	public void removeAllPages() {
		if (animator != null) {
			animator.cancel();
		}
		removeAllViews();
		page = null;
		position = -1;
	}

	private void place(View view, float position) {
		view.setTranslationX(0);
		view.setTranslationY(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setRotation(0);
		view.setRotationX(0);
		view.setRotationY(0);
		view.setAlpha(1);
		view.setPivotX(view.getWidth() / 2f);
		view.setPivotY(view.getHeight() / 2f);
		if (position != 0) {
			if (transformer != null) {
				transformer.transformPage(view, position);
			} else {
				view.setTranslationX(position * view.getWidth());
			}
		}
	}
}
