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
 * Draws three horizontal bars that morph into an arrow as progress k goes from 0 to 1; all
 * geometry is built around the bounds' centre.
 */
public class DrawerArrowDrawable extends Drawable
{
    // arrow head angle in radians
    private static final float b = (float)Math.toRadians(45.0);
    // arrow head length
    private float c;
    // arrow shaft length
    private float e;
    // bar length
    private float d;
    // whether the bars spin while animating
    private boolean g;
    // intrinsic size
    private final int i_3;
    // inverts the spin direction
    private boolean j_2;
    /**
     * Direction mode: 0 always points left, 1 always right, 3 points right when g returns 0, and
     * any other value (the default 2) points right when g returns 1.
     */
    private int m;
    private final Path h;
    private final Paint a;
    // animation progress
    private float k;
    // gap between bars
    private float f;
    // half stroke offset at the arrow tip
    private float l;
    
    public DrawerArrowDrawable(final Context context) {
        this.a = new Paint();
        this.h = new Path();
        this.j_2 = false;
        this.m = 2;
        this.a.setStyle(Paint.Style.STROKE);
        this.a.setStrokeJoin(Paint.Join.MITER);
        this.a.setStrokeCap(Paint.Cap.BUTT);
        this.a.setAntiAlias(true);
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        this.setColor(obtainStyledAttributes.getColor(R.styleable.DrawerArrowToggle_color, 0));
        this.setBarThickness(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0f));
        this.setSpinEnabled(obtainStyledAttributes.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
        // Gap, bar length and head length are rounded to whole pixels; shaft length is not.
        this.setGapSize((float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0f)));
        this.i_3 = obtainStyledAttributes.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.d = (float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0f));
        this.c = (float)Math.round(obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0f));
        this.e = obtainStyledAttributes.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0f);
        obtainStyledAttributes.recycle();
    }
    
    // linear interpolation between start and end
    private static float a(final float start, final float end, final float fraction) {
        return (end - start) * fraction + start;
    }
    
    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = this.getBounds();
        boolean pointsRight = false;
        switch (this.m) {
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
        // At k=0 each head line is a full bar of length d. At k=1 it is the diagonal sqrt(2)*c,
        // e.g. c=8 gives about 11.31, so at 45 degrees it spans about 8 in both x and y.
        final float arrowHeadSize = a(this.d, (float)Math.sqrt(this.c * this.c * 2.0f), this.k);
        final float shaftLength = a(this.d, this.e, this.k);
        // Shortens the shaft at both ends by up to l, rounded to whole pixels, so the mitered tip
        // does not poke past the head lines.
        final float shaftInset = Math.round(a(0.0f, this.l, this.k));
        final float angle = a(0.0f, DrawerArrowDrawable.b, this.k);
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
        final float rotation = a(startRotation, endRotation, this.k);
        final float headDx = Math.round(Math.cos(angle) * arrowHeadSize);
        final float headDy = Math.round(arrowHeadSize * Math.sin(angle));
        this.h.rewind();
        // The outer lines start one gap plus one stroke from the middle bar and end at -l, so they
        // meet at the tip.
        final float headOffset = a(this.f + this.a.getStrokeWidth(), -this.l, this.k);
        final float left = -shaftLength / 2.0f;
        this.h.moveTo(left + shaftInset, 0.0f);
        this.h.rLineTo(shaftLength - shaftInset * 2.0f, 0.0f);
        this.h.moveTo(left, headOffset);
        this.h.rLineTo(headDx, headDy);
        this.h.moveTo(left, -headOffset);
        this.h.rLineTo(headDx, -headDy);
        this.h.close();
        canvas.save();
        final float strokeWidth = this.a.getStrokeWidth();
        // Vertical centre, e.g. height 24, stroke 2, gap 3: (int)(24-6-6)/4*2 = 6, plus 1.5*2+3 =
        // 12. Integer division drops any remainder before the offset is added.
        canvas.translate((float)bounds.centerX(), (float)((int)(bounds.height() - 3.0f * strokeWidth - 2.0f * this.f) / 4 * 2 + (1.5 * strokeWidth + this.f)));
        if (this.g) {
            int sign;
            // Spin direction flips with the pointing side and again with j_2.
            if (pointsRight ^ this.j_2) {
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
        canvas.drawPath(this.h, this.a);
        canvas.restore();
    }
    
    @Override
    public int getIntrinsicHeight() {
        return this.i_3;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return this.i_3;
    }
    
    @Override
    public int getOpacity() {
        // Translucent, because strokes are anti-aliased and the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public void setAlpha(final int alpha) {
        if (alpha != this.a.getAlpha()) {
            this.a.setAlpha(alpha);
            this.invalidateSelf();
        }
    }
    
    // sets the bar color
    public void setColor(final int color) {
        if (color != this.a.getColor()) {
            this.a.setColor(color);
            this.invalidateSelf();
        }
    }
    
    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        this.a.setColorFilter(colorFilter);
        this.invalidateSelf();
    }
    
    // inverts the spin direction
    public void b(final boolean flipped) {
        if (this.j_2 != flipped) {
            this.j_2 = flipped;
            this.invalidateSelf();
        }
    }
    
    // sets the gap between bars
    public void setGapSize(final float gap) {
        if (gap != this.f) {
            this.f = gap;
            this.invalidateSelf();
        }
    }
    
    // sets the animation progress
    public void setProgress(final float progress) {
        // Not clamped. 0 draws bars, 1 draws the arrow, and other values extrapolate the
        // interpolation.
        if (this.k != progress) {
            this.k = progress;
            this.invalidateSelf();
        }
    }
    
    // sets whether the bars spin while animating
    public void setSpinEnabled(final boolean spinBars) {
        if (this.g != spinBars) {
            this.g = spinBars;
            this.invalidateSelf();
        }
    }
    
    // sets the stroke width of the bars
    public void setBarThickness(final float thickness) {
        if (this.a.getStrokeWidth() != thickness) {
            this.a.setStrokeWidth(thickness);
            // Half the stroke projected at 45 degrees, e.g. thickness 2 gives about 0.707.
            this.l = (float)(thickness / 2.0f * Math.cos(DrawerArrowDrawable.b));
            this.invalidateSelf();
        }
    }
}
