// Stand-in for the support library's ViewDragHelper (android.support.v4.widget.ViewDragHelper): drags a
// child of its parent with the finger, asking its Callback which child may move and where it may go.
package android.support.v4.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewDragHelper
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;

	public abstract static class Callback
	{
		public abstract boolean tryCaptureView(View child, int pointerId);

		public int clampViewPositionHorizontal(View child, int left, int dx) { return 0; }

		public int clampViewPositionVertical(View child, int top, int dy) { return 0; }

		public void onViewDragStateChanged(int state) { }
	}

	private final ViewGroup parent;
	private final Callback callback;
	private final int touchSlop;
	private int state = STATE_IDLE;
	private View captured;
	private float downX, downY, lastX, lastY;

	private ViewDragHelper(ViewGroup parent, float sensitivity, Callback callback) {
		this.parent = parent;
		this.callback = callback;
		this.touchSlop = (int) (ViewConfiguration.get(parent.getContext()).getScaledTouchSlop() / sensitivity);
	}

	public static ViewDragHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
		return new ViewDragHelper(forParent, sensitivity, cb);
	}

	public void cancel() {
		setState(STATE_IDLE);
		captured = null;
	}

	private void setState(int newState) {
		if (state == newState) return;
		state = newState;
		callback.onViewDragStateChanged(newState);
	}

	private View childAt(float x, float y) {
		for (int n = parent.getChildCount() - 1; n >= 0; n--) {
			View child = parent.getChildAt(n);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
				return child;
		}
		return null;
	}

	private boolean capture(MotionEvent ev) {
		View child = childAt(downX, downY);
		if (child == null || !callback.tryCaptureView(child, ev.getPointerId(0))) return false;
		captured = child;
		setState(STATE_DRAGGING);
		return true;
	}

	private void dragTo(MotionEvent ev) {
		int dx = Math.round(ev.getX() - lastX);
		int dy = Math.round(ev.getY() - lastY);
		lastX = ev.getX();
		lastY = ev.getY();
		int left = callback.clampViewPositionHorizontal(captured, captured.getLeft() + dx, dx);
		int top = callback.clampViewPositionVertical(captured, captured.getTop() + dy, dy);
		captured.offsetLeftAndRight(left - captured.getLeft());
		captured.offsetTopAndBottom(top - captured.getTop());
	}

	public boolean shouldInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Slop here is the straight-line distance in any direction. The support library
				// checks each axis against the callback's horizontal and vertical drag ranges
				// before it captures a view.
				if (state == STATE_IDLE && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) capture(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				cancel();
				break;
		}
		return state == STATE_DRAGGING;
	}

	/**
	 * Lifting the finger goes straight to idle. Unlike the support library, this stub has no
	 * onViewReleased or settling, and it never calls onViewPositionChanged while dragging.
	 */
	public void processTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = lastY = ev.getY();
				capture(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (state == STATE_DRAGGING) dragTo(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				cancel();
				break;
		}
	}
}
