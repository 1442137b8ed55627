// Stand-in for the support library's DrawerLayout (android.support.v4.widget.DrawerLayout).
// A FrameLayout whose children with a left/right layout_gravity are drawers: they rest off screen and
// slide in when opened (animated), with listener callbacks; a tap beside an open drawer closes it.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerLayout extends FrameLayout
{
	public interface DrawerListener
	{
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_SETTLING = 2;

	private final List<DrawerListener> listeners = new ArrayList<DrawerListener>();
	// slide offset of each drawer, 0 closed .. 1 open
	private final Map<View, Float> offsets = new HashMap<View, Float>();

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addDrawerListener(DrawerListener listener) {
		listeners.add(listener);
	}

	public boolean isDrawerView(View child) {
		int g = ((LayoutParams) child.getLayoutParams()).gravity;
		if (g == LayoutParams.UNSPECIFIED_GRAVITY) return false;
		int h = Gravity.getAbsoluteGravity(g, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return h == Gravity.LEFT || h == Gravity.RIGHT;
	}

	// the first drawer child, or null
	public View findDrawer() {
		for (int n = 0; n < getChildCount(); n++)
			if (isDrawerView(getChildAt(n))) return getChildAt(n);
		return null;
	}

	private float offsetOf(View drawer) {
		Float o = offsets.get(drawer);
		return o != null ? o : 0f;
	}

	private void applyOffset(View drawer, float offset) {
		offsets.put(drawer, offset);
		int w = drawer.getWidth();
		int h = Gravity.getAbsoluteGravity(((LayoutParams) drawer.getLayoutParams()).gravity, getLayoutDirection())
				& Gravity.HORIZONTAL_GRAVITY_MASK;
		drawer.setTranslationX((h == Gravity.LEFT ? -w : w) * (1f - offset));
		drawer.setVisibility(offset > 0f ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int n = 0; n < getChildCount(); n++) {
			View child = getChildAt(n);
			if (isDrawerView(child)) applyOffset(child, offsetOf(child));
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawerView(child)) child.setVisibility(INVISIBLE);
	}

	public boolean isDrawerOpen(View drawer) {
		return offsetOf(drawer) >= 1f;
	}

	public void openDrawer(View drawer) {
		slide(drawer, 1f);
	}

	public void closeDrawer(View drawer) {
		slide(drawer, 0f);
	}

	public void closeDrawers() {
		for (int n = 0; n < getChildCount(); n++)
			if (isDrawerView(getChildAt(n))) closeDrawer(getChildAt(n));
	}

	/**
	 * Opening and closing always animate over a fixed 250 ms. The support library settles drawers
	 * with a drag helper, so a drawer can also be swiped in from the edge or dragged, which this
	 * stub cannot do.
	 */
	private void slide(final View drawer, final float target) {
		float from = offsetOf(drawer);
		if (from == target) return;
		for (DrawerListener l : listeners) l.onDrawerStateChanged(STATE_SETTLING);
		ValueAnimator animator = ValueAnimator.ofFloat(from, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float offset = (Float) animation.getAnimatedValue();
				applyOffset(drawer, offset);
				for (DrawerListener l : listeners) l.onDrawerSlide(drawer, offset);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				applyOffset(drawer, target);
				for (DrawerListener l : listeners) {
					if (target >= 1f) l.onDrawerOpened(drawer);
					else l.onDrawerClosed(drawer);
				}
				for (DrawerListener l : listeners) l.onDrawerStateChanged(STATE_IDLE);
			}
		});
		animator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch that goes down beside an open or opening drawer closes it at once and is
		// consumed. The support library closes the drawer on the tap's release over its scrim,
		// which this stub does not draw.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			for (int n = 0; n < getChildCount(); n++) {
				View child = getChildAt(n);
				if (isDrawerView(child) && offsetOf(child) > 0f) {
					float x = ev.getX();
					if (x < child.getLeft() + child.getTranslationX() || x > child.getRight() + child.getTranslationX()) {
						closeDrawer(child);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
