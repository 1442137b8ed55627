/*
 * Edits a tint colour with a colour picker and four bars, and stores it as "ColorFormat:<signed
 * int>". populateParams links the bars to the picker, seeds the picker with the spec's colour, and
 * on each selection writes the colour into the spec from getFormat() and notifies resultListener
 * with it. parseSpec rebuilds the spec from the stored name, and getPreview turns the colour into
 * a translucent Glide colour filter.
 */
package cmsp.obmevo.controller.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.widget.ViewDragLayout;

import com.bumptech.glide.load.Transformation;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import obmevo.app.FormatEditor;

public class ColorFormat extends FormatEditor {

    public ColorFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    private String tag = ColorFormat.class.getSimpleName();

    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_color
                ;
    }
    
    @Override
    protected void populateParams(LinearLayout container) {

        final ColorFormatSpec format = (ColorFormatSpec) super.getFormat();
        
        Context context = container.getContext();

        ColorPicker pickerView = new ColorPicker(context);

        SVBar svBar = new SVBar(context);
        OpacityBar opacityBar = new OpacityBar(context);
        SaturationBar saturationBar = new SaturationBar(context);
        ValueBar valueBar = new ValueBar(context);


        // Links each bar to the picker before any view is placed. The bars are added to the
        // container below, after the picker and in the same order.
        pickerView.addSVBar(svBar);
        pickerView.addOpacityBar(opacityBar);
        pickerView.addSaturationBar(saturationBar);
        pickerView.addValueBar(valueBar);

        // The stored colour seeds the picker's old-centre colour, while
        // setShowOldCenterColor(false) hides that half of the centre.
        pickerView.setOldCenterColor(format.color);
        pickerView.setShowOldCenterColor(false);

        pickerView.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {

                // The selected int is stored whole, alpha included.
                format.color = color;

                if (resultListener != null) {
                    resultListener.onResult(format);
                }

            }
        });

        container.addView(pickerView);
        container.addView(svBar);
        container.addView(opacityBar);
        container.addView(saturationBar);
        container.addView(valueBar);

    }
    
    public static boolean isColorFormat(String str) {
        return str.contains("ColorFormat");
    }

    public static boolean isColorSpec(EditState format) {
        return format instanceof ColorFormatSpec;
    }

    public static ColorFormatSpec parseSpec(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        // Opaque colours are negative ints, so a name can look like "ColorFormat:-65536". parseInt
        // accepts the minus sign and returns the value getName wrote.
        int color = Integer.parseInt(body);
        return new ColorFormatSpec(color);
    }

    public static class ColorFormatSpec implements EditState {

        private int color = 0;

        @Override
        public Object clone() {
            return copy();
        }

        public ColorFormatSpec(int color) {
            this.color = color;
        }

        @Override
        public String getName() {
            // Integer concatenation writes the same signed decimal form that parseSpec
            // reads.
            return "ColorFormat:" + color;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // Alpha is fixed at 80 out of 255 and only red, green and blue come from the stored
            // colour, so the opacity chosen on the bar does not change the preview.
            return new ColorFilterTransformation(Color.argb(80, Color.red(color), Color.green(color), Color.blue(color)));
        }

        @Override
        public EditState copy() {
            return new ColorFormatSpec(color);
        }

        @Override
        public void applyState(EditState state) {
            ColorFormatSpec b = (ColorFormatSpec) state;
            this.color = b.color;
        }

        @Override
        public String getKey() {
            return "ColorFormat";
        }

    }

}
