/*
 * A ViewPager whose pages are ZoomableImageView children, each found through a tag equal to its
 * page position. Touches pass first through a GestureDetector, which handles flings, double taps,
 * long presses and single taps. Touches it does not consume go to the current page's drag, zoom
 * and rotate methods, and some fall through to the pager's own swiping. The listeners and detector
 * are wired in onAttachedToWindow and removed in onDetachedFromWindow, so gestureDetector is
 * non-null only while the view is attached. Owner callbacks report page, paging-flag, size, layout
 * and tap events, and exceptions inside handlers go to CrashReporter instead of propagating.
 */
package cmsp.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util.Size;

@SuppressLint("ClickableViewAccessibility")
public class ImagePager extends ViewPager
{
   private static final String TAG = ImagePager.class.getSimpleName();
   /* Flags for the status */
   private boolean pagingEnabled;
   /**
    * Set by a double tap and consumed by the next ACTION_UP, which then centres or fits the image.
    */
   private boolean pendingViewAdjust = false;
   /* Event handles */
   private Callback<Boolean>       layoutChangedHandler;
   private Callback<Boolean>       pagingStatusHandler;
   private Callback<Integer>       pageChangedHandler;
   private BiCallback<ZoomableImageView, Integer> pageScrollStateHandler;
   private BiCallback<Size, Size>  sizeChangedHandler;
   private Action                  singleTapHandler;
   private GestureDetector gestureDetector;
   private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
   {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
         ZoomableImageView view = getCurrentView();
         if(view == null)
            return;
      }

      @Override
      public void onPageSelected(int page)
      {
         if(pageChangedHandler != null) // 页面切换状态
            pageChangedHandler.onResult(page);
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {
         try
         {
            // When scrolling settles, the paging flag follows the page's fit state. A zoomed page
            // reports false, and a page fitted by zoomToFit reports true.
            ZoomableImageView view = getCurrentView();
            if(view != null)
            {
               // Only fixed zoom is legal for paging
               if(state == SCROLL_STATE_IDLE)
                  setEnablePaging(view.isScaledToFit());
               // Receives the raw scroll state for every change, not only for idle.
               if(pageScrollStateHandler != null)
                  pageScrollStateHandler.onResult(view, state);
            }
         }
         catch (Exception e)
         {
            CrashReporter.getInstance().buildReport(e);
         }
      }
   };
   /**
    * The listener returns true by default, which keeps the event from ViewPager.onTouchEvent. A
    * single-finger move on a fitted image returns false, so the pager swipes normally.
    */
   private OnTouchListener touchListener = new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {

         // Standard handling
         boolean handled = true;
         // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
         // whichever finger caused them.
         final int action = event.getAction() & MotionEvent.ACTION_MASK;
         try
         {
            // Events the detector consumes, such as a fling that changed page or a double tap,
            // skip the image handling below.
            if(gestureDetector.onTouchEvent(event))
               return  handled;
            // This is null when no child is tagged with the current position, for example before
            // the adapter has built the page.
            ZoomableImageView view = getCurrentView();
            if(view == null)
               return handled;

            switch (action)
            {
            case MotionEvent.ACTION_DOWN:    // 1. on touch down
            {
               view.onTouchDown(event);
               break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:  // 2. on second finger pressed
            {
               view.onPointerDown(event);
               // A second finger means pinching or rotating, so the paging flag is cleared and the
               // owner is notified.
               setEnablePaging(false);
               break;
            }
            case MotionEvent.ACTION_UP:            // 4. on touch up
            {
               view.onTouchEnd();
               // The listener consumes ACTION_UP, so it is handed to the pager explicitly. This
               // lets a swipe started by earlier unconsumed moves settle on a page.
               ImagePager.this.onTouchEvent(event);
               // The flag set by a double tap decides the adjustment. With paging now off, the
               // image is centred at its natural size; with paging now on, it is fitted to the
               // view.
               if(pendingViewAdjust)
               {
                  if(!pagingEnabled)
                     view.centerImage();
                  else
                     view.zoomToFit();
                  pendingViewAdjust = false;
               }
               break;
            }
            case MotionEvent.ACTION_POINTER_UP:    // 5. on second finger lift up
               view.onPointerUp();
               break;
            case MotionEvent.ACTION_MOVE:         // 3. on touch move
            {
               if(view.isScaledToFit() && event.getPointerCount() == 1)
                  handled = false;
               else
               {
                  view.onTouchMove(event);
                  view.applyMatrix();
                  handled = true;
               }
               break;
            }
            }
         }
         catch (Exception e)
         {
            CrashReporter.getInstance().buildReport(e);
         }
         return handled;
      }
   };
   /**
    * Simple gesture detector for custom paging
    */
   private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
   {

      @Override
      public boolean onDown(MotionEvent event)
      {
         return false;
      }

      @Override
      public void onShowPress(MotionEvent event)
      {/* None */ }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
      {
         try {
            // The fling must exceed 5000 px/s horizontally. A positive vx moves to the previous
            // page and a negative one to the next page. For example, vx = -6000 on the last page
            // changes nothing and returns false.
            if (Math.abs(vx) > 5000) {
               if(vx > 0) {
                  if (getCurrentItem() > 0) {
                     setCurrentItem(getCurrentItem() - 1, true);
                     return true;
                  }
                } else {
                  if (getCurrentItem() < getAdapter().getCount() - 1) {
                     setCurrentItem(getCurrentItem() + 1, true);
                     return true;
                  }
               }
            }
         } catch (Exception e) {
            CrashReporter.getInstance().buildReport(e);
         }
         return false;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent event)
      {
         return false;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
      {
         return false;
      }

      // Long press arms rotate mode, so the next second finger rotates the image instead of
      // zooming it.
      @Override
      public void onLongPress(MotionEvent event)
      {
         try
         {
            ZoomableImageView view = getCurrentView();
            if(view != null)
               view.enterRotateMode();
         }
         catch (Exception e)
         {
            CrashReporter.getInstance().buildReport(e);
         }
      }
   };

   private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

      @Override
      public boolean onSingleTapConfirmed(MotionEvent event)
      {
         // Fires only after the double-tap timeout, so a double tap never also triggers the
         // single-tap handler.
         if(singleTapHandler != null)
            singleTapHandler.run();
         return false;
      }

      @Override
      public boolean onDoubleTap(MotionEvent event)
      {
         try
         {
            // Each double tap inverts the paging flag and defers the matching view change until
            // the finger lifts.
            if(pagingEnabled)
               setEnablePaging(false);
            else
               setEnablePaging(true);
            pendingViewAdjust = true;
         }
         catch (Exception e)
         {
            CrashReporter.getInstance().buildReport(e);
         }
         // Returning true makes the detector report the event as consumed, so the touch listener
         // returns early.
         return true;
      }

      @Override
      public boolean onDoubleTapEvent(MotionEvent event)
      {
         return false;
      }
   };

   public ImagePager(Context context)
   {
      super(context, null);
   }

   public ImagePager(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public void setPagingStatusHandler(Callback<Boolean> callback)
   {
      this.pagingStatusHandler = callback;
   }

   /**
    * Set the page changed event
    */
   public void setPageChangedHandler(Callback<Integer> callback)
   {
      pageChangedHandler = callback;
   }

   /**
    * Set the page scroll state changed handler
    */
   public void setPageScrollStateChangedHandler(BiCallback<ZoomableImageView, Integer> handler)
   {
      pageScrollStateHandler = handler;
   }

   public void setLayoutChangedHandler(Callback<Boolean> callback)
   {
      layoutChangedHandler = callback;
   }

   /**
    * This handler will get invoked when the size of the pager changes
    */
   public void setSizeChangedHandler(BiCallback<Size, Size> callback)
   {
      sizeChangedHandler = callback;
   }

   /**
    * Single tap confirmed handle
    */
   public void setSingleTapConfirmedHandler(Action action)
   {
      this.singleTapHandler = action;
   }

   /**
    * Set the paging enable/disable
    */
   private void setEnablePaging(boolean enable)
   {
      // This is the only path that notifies pagingStatusHandler; direct writes to pagingEnabled do
      // not.
      pagingEnabled = enable;
      if(pagingStatusHandler != null)
         pagingStatusHandler.onResult(enable);
   }

   @Override
   protected void onDetachedFromWindow()
   {
      // Undoes the wiring from onAttachedToWindow, and a later attach builds a new detector.
      removeOnPageChangeListener(pageChangeListener);
      setOnTouchListener(null);
      gestureDetector.setOnDoubleTapListener(null);
      gestureDetector = null;
      super.onDetachedFromWindow();
   }

   @Override
   protected void onAttachedToWindow()
   {
      super.onAttachedToWindow();
      // Each attach resets the flag to true without calling pagingStatusHandler.
      pagingEnabled = true;
      
      setClickable(true);
      
      // Listen for page changes
      addOnPageChangeListener(pageChangeListener);

      // Assign the touch listener
      setOnTouchListener(touchListener);

      // Keep a reference to the gesture detector
      gestureDetector = new GestureDetector(getContext(), gestureListener);

      // Also attach the double tap listener
      gestureDetector.setOnDoubleTapListener(doubleTapListener);
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);
   }

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);
      try
      {
         if(this.sizeChangedHandler != null)
            this.sizeChangedHandler.onResult(new Size(w, h), new Size(oldw, oldh));
      }
      catch (Exception e)
      {
         CrashReporter.getInstance().buildReport(e);
      }
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      super.onLayout(changed, l, t, r, b);
      // Forwards only the changed flag; the bounds are not passed on.
      if(layoutChangedHandler != null)
         layoutChangedHandler.onResult(changed);
   }

   /** Gets the active child. **/
   public ZoomableImageView getCurrentView()
   {
      // findViewWithTag compares with equals, so pages must be tagged with an Integer equal to
      // their position. Any other tagged view type makes the cast throw.
      return (ZoomableImageView) findViewWithTag(getCurrentItem());
   }
}
