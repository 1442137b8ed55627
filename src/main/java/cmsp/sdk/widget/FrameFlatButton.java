/*
 * Builds a button whose background is a copy of a GradientDrawable resource, recoloured from
 * styled attributes. The fill changes only when FrameBackground is given. The stroke is always
 * set, with a width of 1 and a colour of white unless FrameLineWidth or FrameLineColor is present.
 */
package cmsp.sdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import cmsp.sdk.ResourceIds.DrawableIds;
import cmsp.sdk.ResourceIds.StyleableIds;

/**
 * 自定义的矩形按钮
 */

public class FrameFlatButton extends AppCompatButton {

    /**
     * Passes null attributes, so only theme values can apply; without them the button keeps the
     * drawable's fill and gets a 1px white stroke.
     */
    public FrameFlatButton(final Context context) {
        this(context, null);
    }

    public FrameFlatButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final Resources.Theme theme = context.getTheme();
        // The TypedArray must be recycled once read, which happens just before the background is
        // installed.
        final TypedArray array = theme.obtainStyledAttributes(attrs, StyleableIds.FrameFlatButton, 0, 0); // 样式

        GradientDrawable background;
        // API 21 and up resolve theme attributes inside the drawable. The cast throws
        // ClassCastException if the resource is not a shape drawable.
        if (Build.VERSION.SDK_INT >= 21)
            background = (GradientDrawable) getResources().getDrawable(DrawableIds.frame_flat_button, theme);
        else
            background = (GradientDrawable) getResources().getDrawable(DrawableIds.frame_flat_button);
        // Own copy of the drawable state so the colors below stay with this button
        background = (GradientDrawable) background.mutate();

        if(array.hasValue(StyleableIds.FrameFlatButton_FrameBackground)) {
            final int color = array.getColor(StyleableIds.FrameFlatButton_FrameBackground, 0);
            background.setColor(color);
        }
        // Frame line: 1px white unless given by the attributes
        int width, color;
        // setStroke takes this width in pixels, so a value of 3 draws a 3px line whatever the
        // screen density.
        width = array.hasValue(StyleableIds.FrameFlatButton_FrameLineWidth) ? array.getInt(StyleableIds.FrameFlatButton_FrameLineWidth, 1) : 1;
        color = array.hasValue(StyleableIds.FrameFlatButton_FrameLineColor) ? array.getColor(StyleableIds.FrameFlatButton_FrameLineColor, Color.WHITE) : Color.WHITE;
        background.setStroke(width, color);
        array.recycle();
        setBackgroundDrawable(background);
    }

}
