/*
 * Edits a brightness level on one slider and stores it as "BrightnessFormat:n". populateParams
 * writes each slider value into the spec from getFormat() and then hands that spec to
 * resultListener. parseSpec reads the name back, and getPreview scales the level for a GPU filter.
 */
package cmsp.obmevo.controller.filter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.util.Callback;
import cmsp.sdk.widget.ViewDragLayout;

import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;

import obmevo.app.FormatEditor;

public class BrightnessFormat extends FormatEditor {

    public BrightnessFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_brightness;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        final BrightnessFormatSpec format = (BrightnessFormatSpec) super.getFormat();
        
        // The row has bounds -10 and 10, which getPreview divides by 10 into -1.0 to 1.0.
        View sb = createSeekRow(-10, 10, format.brightness, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.brightness = result;

                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

    }

    public static boolean isBrightnessFormat(String str) {
        return str.contains("BrightnessFormat");
    }

    public static boolean isBrightnessSpec(EditState format) {
        return format instanceof BrightnessFormatSpec;
    }

    /**
     * "BrightnessFormat:-3" gives body "-3" and brightness -3, because parseInt accepts the sign.
     * A body that is not a number throws NumberFormatException.
     */
    public static BrightnessFormatSpec parseSpec(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        int brightness = Integer.parseInt(body);
        return new BrightnessFormatSpec(brightness);

    }

    public static class BrightnessFormatSpec implements EditState {

        private int brightness = 0;

        @Override
        public Object clone() {
            return copy();
        }

        public BrightnessFormatSpec(int brightness) {
            this.brightness = brightness;
        }

        @Override
        public String getName() {
            return "BrightnessFormat:" + brightness;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // Float division keeps tenths: 5 becomes 0.5f and -10 becomes -1.0f, where integer
            // division would give 0 for 5.
            return new BrightnessFilterTransformation(brightness / 10f);
        }

        @Override
        public EditState copy() {
            return new BrightnessFormatSpec(brightness);
        }

        @Override
        public void applyState(EditState state) {
            // Only another BrightnessFormatSpec is accepted here; any other EditState throws
            // ClassCastException.
            BrightnessFormatSpec b = (BrightnessFormatSpec) state;

            this.brightness = b.brightness;
        }

        @Override
        public String getKey() {
            return "BrightnessFormat";
        }
    }
}
