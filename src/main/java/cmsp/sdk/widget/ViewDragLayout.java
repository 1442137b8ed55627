/*
 * A LinearLayout whose children can be dragged by touch through a ViewDragHelper. Both
 * interception and touch handling are delegated to the helper. Its callback captures any child and
 * clamps the new position so the child stays between the top-left padding and the far edges of the
 * layout.
 */
package cmsp.sdk.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Simple Customized Layout which allows view to move in
 * specified boundry
 */
public class ViewDragLayout extends LinearLayout
{
   private static final String TAG = ViewDragLayout.class.getSimpleName();
   private ViewDragHelper dragHelper;
   public ViewDragLayout(Context context)
   {
      super(context);
      initDragHelper();
   }

   public ViewDragLayout(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      initDragHelper();
   }

   public ViewDragLayout(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      initDragHelper();
   }

   private void initDragHelper()
   {
      // A sensitivity of 1.0f keeps the helper's default touch slop before a drag starts.
      dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev)
   {
      final int action = ev.getAction();
      // Reset the helper when a gesture starts or is cancelled
      switch (action)
      {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_CANCEL:
         {
            // Clears drag state left from a previous gesture before a new one begins.
            dragHelper.cancel();
            break;
         }
      }
      // The helper intercepts once a captured child has moved past the touch slop.
      return dragHelper.shouldInterceptTouchEvent(ev);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      dragHelper.processTouchEvent(event);
      // Always returns true, so the layout keeps receiving the gesture even when no child is
      // captured.
      return true;
   }
   
   /**
    *  Minimum implementation of the callback
    */
   private class DragCallback extends ViewDragHelper.Callback
   {
      // Every child may be dragged
      @Override
      public boolean tryCaptureView(View child, int pointerId)
      {
         return true;
      }

      // Keeps the child within the horizontal bounds
      @Override
      public int clampViewPositionHorizontal(View child, int left, int dx)
      {
         System.out.println("left = " + left + ", dx = " + dx);
         // The far limit ignores right padding. With width 500, child width 100 and left padding
         // 10, left = -20 becomes 10 and left = 450 becomes 400.
         if(getPaddingLeft() > left)
         {
            left = getPaddingLeft();
         }else if(getWidth() - child.getWidth() < left)
         {
            left = getWidth() - child.getWidth();
         }
         return left;
      }

      // Keeps the child within the vertical bounds
      @Override
      public int clampViewPositionVertical(View child, int top, int dy)
      {
         // The same clamp applies vertically, between top padding and height minus child height,
         // ignoring bottom padding.
         if(getPaddingTop() > top)
         {
            top = getPaddingTop();
         }else if(getHeight() - child.getHeight() < top)
         {
            top = getHeight() - child.getHeight();
         }
         return top;
      }

      @Override
      public void onViewDragStateChanged(int state)
      {
         // Every state goes to the base implementation.
         switch (state)
         {
         default:
            super.onViewDragStateChanged(state);
         }
      }
   }
}
