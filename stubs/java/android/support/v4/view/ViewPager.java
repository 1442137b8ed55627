// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager).
// Lays the adapter's pages side by side (the current one and its neighbours), scrolls between them
// by horizontal drag/fling and setCurrentItem (smooth or at once), and reports to its page listeners.
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup
{
	public interface OnPageChangeListener
	{
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public int gravity;

		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}

	private static class ItemInfo
	{
		Object object;
		int position;
	}

	private final List<ItemInfo> items = new ArrayList<ItemInfo>();
	private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
	private final int touchSlop;
	private final int minFlingVelocity;
	private PagerAdapter adapter;
	private int current;
	private int pageMargin;
	private int scrollState = SCROLL_STATE_IDLE;
	private boolean firstLayout = true;
	private ValueAnimator settle;
	private boolean dragging;
	private float downX, downY, lastX;
	private VelocityTracker velocity;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		listeners.remove(listener);
	}

	public void setAdapter(PagerAdapter newAdapter) {
		stopSettle();
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
			for (ItemInfo ii : items) adapter.destroyItem(this, ii.position, ii.object);
			items.clear();
		}
		adapter = newAdapter;
		current = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			populate();
		}
		requestLayout();
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setPageMargin(int marginPixels) {
		pageMargin = marginPixels;
		requestLayout();
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, !firstLayout);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() <= 0) return;
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = item != current;
		current = item;
		populate();
		if (changed) {
			for (int n = 0; n < listeners.size(); n++) listeners.get(n).onPageSelected(item);
		}
		int dest = item * pageWidth();
		if (smoothScroll && getWidth() > 0) {
			smoothScrollTo(dest);
		} else {
			stopSettle();
			scrollTo(dest, 0);
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private int pageWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight() + pageMargin;
	}

	private ItemInfo infoFor(int position) {
		for (ItemInfo ii : items) if (ii.position == position) return ii;
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : items) if (ii.object != null && adapter.isViewFromObject(child, ii.object)) return ii;
		return null;
	}

	// keeps the pages from current-1 to current+1, destroying the others
	private void populate() {
		// Here the window is always one page on each side. The support library's
		// setOffscreenPageLimit can widen it, and its populate also calls the adapter's
		// startUpdate, setPrimaryItem and finishUpdate, which this stub never calls.
		if (adapter == null) return;
		int count = adapter.getCount();
		int start = Math.max(0, current - 1);
		int end = Math.min(count - 1, current + 1);
		for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
			ItemInfo ii = it.next();
			if (ii.position < start || ii.position > end) {
				it.remove();
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int p = start; p <= end; p++) {
			if (infoFor(p) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = p;
				items.add(ii);
				ii.object = adapter.instantiateItem(this, p);
			}
		}
		requestLayout();
	}

	private void dataSetChanged() {
		int count = adapter.getCount();
		for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
			ItemInfo ii = it.next();
			int np = adapter.getItemPosition(ii.object);
			if (np == PagerAdapter.POSITION_UNCHANGED) continue;
			if (np == PagerAdapter.POSITION_NONE) {
				it.remove();
				adapter.destroyItem(this, ii.position, ii.object);
			} else if (np != ii.position) {
				if (ii.position == current) current = np;
				ii.position = np;
			}
		}
		current = Math.max(0, Math.min(current, count - 1));
		populate();
		stopSettle();
		scrollTo(current * pageWidth(), 0);
	}

	private void setScrollState(int state) {
		if (scrollState == state) return;
		scrollState = state;
		for (int n = 0; n < listeners.size(); n++) listeners.get(n).onPageScrollStateChanged(state);
	}

	private void stopSettle() {
		ValueAnimator running = settle;
		settle = null;
		if (running != null) running.cancel();
	}

	/**
	 * Settling always takes 250 ms here, while the support library scales the duration with the
	 * distance and the fling speed.
	 */
	private void smoothScrollTo(int dest) {
		stopSettle();
		int from = getScrollX();
		if (from == dest) {
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		final ValueAnimator animator = ValueAnimator.ofInt(from, dest);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (settle == animation) scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (settle != animation) return;
				settle = null;
				setScrollState(SCROLL_STATE_IDLE);
			}
		});
		settle = animator;
		animator.start();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int pw = pageWidth();
		if (pw <= 0) return;
		int position = l / pw;
		int pixels = l - position * pw;
		for (int n = 0; n < listeners.size(); n++)
			listeners.get(n).onPageScrolled(position, pixels / (float) pw, pixels);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int ws = MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY);
		for (int n = 0; n < getChildCount(); n++) getChildAt(n).measure(ws, hs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		stopSettle();
		scrollTo(current * pageWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pw = pageWidth();
		for (int n = 0; n < getChildCount(); n++) {
			View child = getChildAt(n);
			ItemInfo ii = infoForChild(child);
			if (ii == null) continue;
			int left = getPaddingLeft() + ii.position * pw;
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		if (firstLayout) scrollTo(current * pw, 0);
		firstLayout = false;
	}

	private void startDrag() {
		stopSettle();
		dragging = true;
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				if (settle != null) startDrag();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// A drag starts once the horizontal move passes the slop and exceeds the vertical
				// one. The support library asks for a larger margin over the vertical move and
				// first lets scrollable children take the gesture.
				if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					startDrag();
					lastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) return false;
		if (velocity == null) velocity = VelocityTracker.obtain();
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// a move may come without its down (a touch listener can eat the down)
				if (!dragging) {
					// Any move starts a drag at once, without the slop check the support library
					// makes here. The move that starts the drag scrolls nothing; only later moves
					// scroll.
					startDrag();
					lastX = ev.getX();
					break;
				}
				int pw = pageWidth();
				int min = Math.max(0, current - 1) * pw;
				int max = Math.min(adapter.getCount() - 1, current + 1) * pw;
				int x = Math.round(getScrollX() + lastX - ev.getX());
				lastX = ev.getX();
				scrollTo(Math.max(min, Math.min(max, x)), 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					velocity.computeCurrentVelocity(1000);
					float vx = ev.getActionMasked() == MotionEvent.ACTION_UP ? velocity.getXVelocity() : 0f;
					float pagePos = pageWidth() > 0 ? getScrollX() / (float) pageWidth() : current;
					int target;
					// Without a fling, plain rounding picks the page. The support library biases
					// this choice toward the page the drag started on and also requires a minimum
					// fling distance.
					if (Math.abs(vx) > minFlingVelocity && pagePos != current)
						target = vx < 0 ? (int) Math.ceil(pagePos) : (int) Math.floor(pagePos);
					else
						target = Math.round(pagePos);
					setCurrentItem(target, true);
				}
				velocity.recycle();
				velocity = null;
				break;
		}
		return true;
	}
}
