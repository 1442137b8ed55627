package cmsp.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;
import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds.StringIds;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Size;

@SuppressLint("FloatMath")
public class ZoomableImageView extends AppCompatImageView
{
   private String TAG = ZoomableImageView.class.getSimpleName();
   /**
    * The image viewer supports four modes in total
    */
   private static int MODE_NONE   = 0;
   private static int MODE_DRAG   = 1;
   private static int MODE_ZOOM   = 2;
   private static int MODE_ROTATE = 3;

   /**
    * Set only by zoomToFit and cleared by any move or by centerImage; ImagePager reads it to
    * decide whether paging is on.
    */
   private boolean scaledToFit = false;            /* If the image matches the parent size            */
   private boolean rotateMode  = false;            /* Flat to indicate if we are in rotate            */
   private int     mode = MODE_NONE;               /* Flag to record the interaction mode             */
   private int     imageAngle = 0;                 /* The rotation angle of the image                 */
   private Size    imageSize;                      /* The image size before the scale                 */
   private Size    viewSize;                       /* The view size of the image view                 */
   private ViewGroup parentView;
   private Matrix     imageMatrix;
   private Matrix     startMatrix;
   private PointF     startPoint;
   private PointF     midPoint;
   private float      startDistance;
   private float      startRotation;
   private Object     dataSet;

   /**
    * The parent's measured size, not this view's, is the area used for fitting and centring;
    * before measurement it can be 0x0 until onSizeChanged refreshes it.
    */
   public ZoomableImageView(Context context, ViewGroup parent)
   {
      super(context);
      parentView = parent;
      imageMatrix = new Matrix();
      startMatrix = new Matrix();
      imageMatrix.setTranslate(0, 0);
      /*
       * Setup for the scale type which enables matrix operations
       * Notice: it doesn't take effect before calling setImageMatrix
       */
      setScaleType(ScaleType.MATRIX);
      setImageMatrix(imageMatrix);

      startPoint = new PointF();
      midPoint = new PointF();
      startDistance = 1;
      viewSize = new Size(parent.getMeasuredWidth(), parent.getMeasuredHeight());
   }

   @Override
   // Remember the size of the bitmap
   public void setImageBitmap(Bitmap image)
   {
      try
      {
         super.setImageBitmap(image);
         imageSize = new Size(image.getWidth(), image.getHeight());
      }
      catch (Exception e)
      {
         CrashReporter.getInstance().buildReport(e);
      }
   }

   /**
    * Indicate the current view fill the parent view
    */
   public boolean isScaledToFit()
   {
      return scaledToFit;
   }

   protected void enterRotateMode()
   {
      rotateMode = true;
      AndroidUtils.showToast(StringIds.mode_rotation, Toast.LENGTH_SHORT);
   }

   public void setImageAngle(int angle)
   {
      imageAngle = angle;
   }

   public int getImageAngle()
   {
      return  imageAngle;
   }
   public void setDataSet(Object data)
   {
      this.dataSet = data;
   }
   public Object getDataSet()
   {
      return this.dataSet;
   }
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);
      // Size of the extended parent surface
      viewSize = new Size(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());
   }

   protected void onTouchDown(MotionEvent event)
   {
      // Moves are rebuilt from startMatrix each time, so every offset is measured from the
      // touch-down point rather than added up.
      startMatrix.set(imageMatrix);
      startPoint.set(event.getX(), event.getY());
      mode = MODE_DRAG;
      // A new touch clears rotate mode, so a long press affects only the gesture in which it
      // happened.
      rotateMode = false;
   }

   protected void onPointerDown(MotionEvent event)
   {
      startDistance = getPointerDistance(event);
      startRotation = getPointerAngle(event);
      // Only perform action when the distance is reasonable
      if(startDistance > 10f)
      {
         // Re-captured so the pinch starts from wherever the drag left the image. At 10px apart or
         // less, the mode stays as it was.
         startMatrix.set(imageMatrix);
         midPoint = getPointerMidpoint(event);
         if (!rotateMode)
            mode = MODE_ZOOM;
         else
            mode = MODE_ROTATE;
      }
   }

   protected void onPointerUp()
   {
      mode = MODE_NONE;
   }

   protected void onTouchEnd()
   {
      mode = MODE_NONE;
   }

   protected void onTouchMove(MotionEvent event)
   {
      // May punctuated by the pointer movement
      if(mode == MODE_DRAG)
      {
         float dx = event.getX() - startPoint.x;
         float dy = event.getY() - startPoint.y;
         imageMatrix.set(startMatrix);
         imageMatrix.postTranslate(dx, dy);
      }
      // Calculate the new distance
      if(mode == MODE_ZOOM)
      {
         float currentDist = getPointerDistance(event);
         // Fingers 10px apart or less are ignored, keeping the last matrix.
         if(currentDist > 10f)
         {
            imageMatrix.set(startMatrix);
            // The scale is relative to the start of the pinch: fingers going from 100px to 150px
            // apart scale by 1.5 about the midpoint.
            float scale = currentDist / startDistance;
            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
         }
      }
      if (mode == MODE_ROTATE)
      {
         // Rotation is the change in the fingers' line angle, in degrees, around the starting
         // midpoint.
         float currentRotation = getPointerAngle(event);
         imageMatrix.set(startMatrix);
         float rotate = currentRotation - startRotation;
         imageMatrix.postRotate(rotate, midPoint.x, midPoint.y);
      }
      // reset the flag when user manipulate bitmap
      scaledToFit = false;
   }

   /**
    * onTouchMove only updates the matrix; nothing is drawn until this is called.
    */
   public void applyMatrix()
   {
      setImageMatrix(imageMatrix);
      invalidate();
   }

   public void zoomToFit()
   {
      try
      {
         if(imageSize != null)
         {
            Size virtualSize = imageSize;
            // At any angle other than 0 or 180 the fit scale is computed with width and height
            // swapped.
            if(imageAngle != 0 && imageAngle != 180)
               virtualSize = new Size(imageSize.height, imageSize.width);

            float scale =  viewSize.getFitScale(virtualSize);
            float dx = (viewSize.width -  imageSize.width * scale) / 2;
            float dy = (viewSize.height - imageSize.height * scale) / 2;
            imageMatrix.reset();
            // The order is rotate about the image centre, then scale, then shift to centre. E.g. a
            // 1000x800 view, a 500x500 image and scale 1.6 give dx 100 and dy 0.
            imageMatrix.setRotate(imageAngle, imageSize.width / 2, imageSize.height / 2);
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(dx, dy);
            setImageMatrix(imageMatrix);
            scaledToFit = true;
         }
      }
      catch (Exception e)
      {
         CrashReporter.getInstance().buildReport(e);
      }
   }

   public void centerImage()
   {
      try
      {
         if(imageSize != null)
         {
            // The image keeps its natural size and is only centred: a 1000x800 view and a 500x400
            // image give dx 250 and dy 200.
            float dx = (viewSize.width -  imageSize.width) / 2f;
            float dy = (viewSize.height - imageSize.height) / 2f;
            imageMatrix.reset();
            imageMatrix.setRotate(imageAngle, imageSize.width / 2, imageSize.height / 2);
            imageMatrix.postTranslate(dx, dy);
            setImageMatrix(imageMatrix);
            scaledToFit = false;
         }
      }
      catch (Exception e)
      {
         CrashReporter.getInstance().buildReport(e);
      }
   }

   /**
    * Calculate the distance between two
    * finger pointers
    */
   private float getPointerDistance(MotionEvent event)
   {
      // Reads pointer indices 0 and 1, so the event must carry at least two pointers.
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      return  (float) Math.sqrt(x * x + y * y);
   }
   /**
    *  Calculate the midpoint among two fingers
    */
   private PointF getPointerMidpoint(MotionEvent event)
   {
      PointF point = new PointF();
      point.set((event.getX(0) + event.getX(1)) / 2,
            (event.getY(0) + event.getY(1)) / 2);
      return point;
   }

   /**
    * The degree current the two fingers make with the screen
    */
   private float getPointerAngle(MotionEvent event)
   {
      float x = event.getX(1) - event.getX(0);
      float y = event.getY(1) - event.getY(0);
      // Both signs are used, so the result lies in -180..180 degrees and turns smoothly through
      // vertical.
      double radians = Math.atan2(y, x);
      return (float) (radians * 180 / Math.PI);
   }

   /**
    * Calculate the rotation of the image
    */
   public float getMatrixRotation()
   {
      float[] values = new float[9];
      imageMatrix.getValues(values);
      // Derived from the scale and skew entries, rounded to whole degrees and negated. E.g. after
      // postRotate(30), atan2(-0.5, 0.866) is -30, so 30 is returned.
      double rotate = Math.atan2(values[Matrix.MSKEW_X],values[Matrix.MSCALE_X]);
      float angle = Math.round(rotate * (180 / Math.PI));
      return angle * (-1);
   }
}
