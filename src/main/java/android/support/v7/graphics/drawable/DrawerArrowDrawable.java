package android.support.v7.graphics.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;

/**
 * Draws three horizontal bars that morph into an arrow as the progress goes from 0 to 1; all
 * geometry is built around the bounds' centre.
 */
public class DrawerArrowDrawable extends Drawable
{
    private static final float ARROW_HEAD_ANGLE = (float)Math.toRadians(45.0);
    private float mArrowHeadLength;
    private float mArrowShaftLength;
    private float mBarLength;
    // whether the bars spin while animating
    private boolean mSpin;
    private final int mSize;
    // inverts the spin direction
    private boolean mVerticalMirror;
    /**
     * Direction mode: 0 always points left, 1 always right, 3 points right when the layout
     * direction is 0, and any other value (the default 2) points right when it is 1.
     */
    private int mDirection;
    private final Path mPath;
    private final Paint mPaint;
    private float mProgress;
    private float mBarGap;
    // half stroke offset at the arrow tip
    private float mMaxCutForBarSize;
    
    public DrawerArrowDrawable(final Context context) {
        this.mPaint = new Paint();
        this.mPath = new Path();
        this.mVerticalMirror = false;
        this.mDirection = 2;
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeJoin(Paint.Join.MITER);
        this.mPaint.setStrokeCap(Paint.Cap.BUTT);
        this.mPaint.setAntiAlias(true);
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        this.setColor(obtainStyledAttributes.getColor(R.styleable.DrawerArrowToggle_color, 0));
        this.setBarThickness(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0f));
        this.setSpinEnabled(obtainStyledAttributes.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        // Gap, bar length and head length are rounded to whole pixels; shaft length is not.
        this.setGapSize((float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0f)));
        this.mSize = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.mBarLength = (float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0f));
        this.mArrowHeadLength = (float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0f));
        this.mArrowShaftLength = obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0f);
        obtainStyledAttributes.recycle();
    }
    
    private static float lerp(final float start, final float end, final float fraction) {
        return (end - start) * fraction + start;
    }
    
    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = this.getBounds();
        boolean pointsRight = false;
        switch (this.mDirection) {
            default: {
                if (DrawableCompat.getLayoutDirection(this) == 1) {
                    pointsRight = true;
                    break;
                }
                break;
            }
            case 3: {
                if (DrawableCompat.getLayoutDirection(this) == 0) {
                    pointsRight = true;
                }
                else {
                    pointsRight = false;
                }
                break;
            }
            case 0: {
                pointsRight = false;
                break;
            }
            case 1: {
                pointsRight = true;
                break;
            }
        }
        // At progress 0 each head line is a full bar. At progress 1 it is the diagonal
        // sqrt(2)*mArrowHeadLength, e.g. 8 gives about 11.31, so at 45 degrees it spans about 8
        // in both x and y.
        final float arrowHeadSize = lerp(this.mBarLength, (float)Math.sqrt(this.mArrowHeadLength * this.mArrowHeadLength * 2.0f), this.mProgress);
        final float shaftLength = lerp(this.mBarLength, this.mArrowShaftLength, this.mProgress);
        // Shortens the shaft at both ends by up to mMaxCutForBarSize, rounded to whole pixels, so
        // the mitered tip does not poke past the head lines.
        final float shaftInset = Math.round(lerp(0.0f, this.mMaxCutForBarSize, this.mProgress));
        final float angle = lerp(0.0f, DrawerArrowDrawable.ARROW_HEAD_ANGLE, this.mProgress);
        float startRotation;
        if (pointsRight) {
            startRotation = 0.0f;
        }
        else {
            startRotation = -180.0f;
        }
        float endRotation;
        if (pointsRight) {
            endRotation = 180.0f;
        }
        else {
            endRotation = 0.0f;
        }
        final float rotation = lerp(startRotation, endRotation, this.mProgress);
        final float headDx = Math.round(Math.cos(angle) * arrowHeadSize);
        final float headDy = Math.round(arrowHeadSize * Math.sin(angle));
        this.mPath.rewind();
        // The outer lines start one gap plus one stroke from the middle bar and end at
        // -mMaxCutForBarSize, so they meet at the tip.
        final float headOffset = lerp(this.mBarGap + this.mPaint.getStrokeWidth(), -this.mMaxCutForBarSize, this.mProgress);
        final float left = -shaftLength / 2.0f;
        this.mPath.moveTo(left + shaftInset, 0.0f);
        this.mPath.rLineTo(shaftLength - shaftInset * 2.0f, 0.0f);
        this.mPath.moveTo(left, headOffset);
        this.mPath.rLineTo(headDx, headDy);
        this.mPath.moveTo(left, -headOffset);
        this.mPath.rLineTo(headDx, -headDy);
        this.mPath.close();
        canvas.save();
        final float strokeWidth = this.mPaint.getStrokeWidth();
        // Vertical centre, e.g. height 24, stroke 2, gap 3: (int)(24-6-6)/4*2 = 6, plus 1.5*2+3 =
        // 12. Integer division drops any remainder before the offset is added.
        canvas.translate((float)bounds.centerX(), (float)((int)(bounds.height() - 3.0f * strokeWidth - 2.0f * this.mBarGap) / 4 * 2 + (1.5 * strokeWidth + this.mBarGap)));
        if (this.mSpin) {
            int sign;
            // Spin direction flips with the pointing side and again with mVerticalMirror.
            if (pointsRight ^ this.mVerticalMirror) {
                sign = -1;
            }
            else {
                sign = 1;
            }
            canvas.rotate(sign * rotation);
        }
        else if (pointsRight) {
            canvas.rotate(180.0f);
        }
        canvas.drawPath(this.mPath, this.mPaint);
        canvas.restore();
    }
    
    @Override
    public int getIntrinsicHeight() {
        return this.mSize;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return this.mSize;
    }
    
    @Override
    public int getOpacity() {
        // Translucent, because strokes are anti-aliased and the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public void setAlpha(final int alpha) {
        if (alpha != this.mPaint.getAlpha()) {
            this.mPaint.setAlpha(alpha);
            this.invalidateSelf();
        }
    }
    
    // sets the bar color
    public void setColor(final int color) {
        if (color != this.mPaint.getColor()) {
            this.mPaint.setColor(color);
            this.invalidateSelf();
        }
    }
    
    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        this.mPaint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }
    
    // inverts the spin direction
    public void setVerticalMirror(final boolean flipped) {
        if (this.mVerticalMirror != flipped) {
            this.mVerticalMirror = flipped;
            this.invalidateSelf();
        }
    }
    
    // sets the gap between bars
    public void setGapSize(final float gap) {
        if (gap != this.mBarGap) {
            this.mBarGap = gap;
            this.invalidateSelf();
        }
    }
    
    // sets the animation progress
    public void setProgress(final float progress) {
        // Not clamped. 0 draws bars, 1 draws the arrow, and other values extrapolate the
        // interpolation.
        if (this.mProgress != progress) {
            this.mProgress = progress;
            this.invalidateSelf();
        }
    }
    
    // sets whether the bars spin while animating
    public void setSpinEnabled(final boolean spinBars) {
        if (this.mSpin != spinBars) {
            this.mSpin = spinBars;
            this.invalidateSelf();
        }
    }
    
    // sets the stroke width of the bars
    public void setBarThickness(final float thickness) {
        if (this.mPaint.getStrokeWidth() != thickness) {
            this.mPaint.setStrokeWidth(thickness);
            // Half the stroke projected at 45 degrees, e.g. thickness 2 gives about 0.707.
            this.mMaxCutForBarSize = (float)(thickness / 2.0f * Math.cos(DrawerArrowDrawable.ARROW_HEAD_ANGLE));
            this.invalidateSelf();
        }
    }
}
