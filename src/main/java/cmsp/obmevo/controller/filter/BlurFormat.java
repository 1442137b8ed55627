/*
 * Edits a blur with a radius and a strength and round-trips it through a text name. populateParams
 * builds two slider rows that change the spec returned by getFormat() and then pass that same spec
 * to resultListener. The nested spec writes its fields as "BlurFormat:radius,strength", parse
 * turns that name back into a spec, and getPreview turns the fields into a Glide blur
 * transformation.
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

import jp.wasabeef.glide.transformations.BlurTransformation;

import obmevo.app.FormatEditor;

/**
 * Editor for a blur. The two sliders write straight into the BlurFormatSpec taken from getFormat().
 */
public class BlurFormat extends FormatEditor {

    public BlurFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_blur;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        final BlurFormatSpec format = (BlurFormatSpec) super.getFormat();
        
        // The radius row takes bounds 1 and 25 and starts from the stored radius. The callback
        // writes the value before notifying, so the listener always receives the updated spec.
        View sb = createSeekRow(1, 25, format.radius, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.radius = result;

                // resultListener may be unset, and without this check a slider move would throw
                // NullPointerException.
                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

        // Strength has bounds 1 and 10 and follows the same write-then-notify order as the radius
        // row.
        View sb2 = createSeekRow(1, 10, format.strength, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.strength = result;

                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb2);

    }
    
    /**
     * This is a substring test, so a full stored name such as "BlurFormat:5,3" matches as well as
     * the bare key.
     */
    public static boolean isBlurFormat(String str) {
        return str.contains("BlurFormat");
    }

    public static boolean isBlurSpec(EditState format) {
        return format instanceof BlurFormatSpec;
    }

    /**
     * Splits first at the colon and then at the comma. "BlurFormat:5,3" gives index 10, body
     * "5,3", radius 5 and strength 3. A body with no comma throws ArrayIndexOutOfBoundsException
     * at splits[1].
     */
    public static BlurFormatSpec parse(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        String[] splits = body.split(",");

        /**
         * BlurFormat:0,0
         */

        int contrast = Integer.parseInt(splits[0]);

        int strength = Integer.parseInt(splits[1]);

        return new BlurFormatSpec(contrast, strength);

    }

    /**
     * Holds the values the editor changes in place. copy and clone return an independent spec, and
     * applyState overwrites this one from another spec.
     */
    public static class BlurFormatSpec implements EditState {

        private int radius = 0;
        private int strength = 1;

        @Override
        public Object clone() {
            return copy();
        }

        public BlurFormatSpec(int radius, int strength) {
            this.radius = radius;
            this.strength = strength;
        }

        @Override
        public String getName() {
            // Must keep the "key:radius,strength" form that parse reads back.
            return "BlurFormat:" + radius + "," + strength;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            return new BlurTransformation(radius, strength);
        }

        @Override
        public EditState copy() {
            return new BlurFormatSpec(radius, strength);
        }

        @Override
        public void applyState(EditState state) {
            // The cast throws ClassCastException unless the argument is a BlurFormatSpec.
            BlurFormatSpec b = (BlurFormatSpec) state;

            this.radius = b.radius;
            this.strength = b.strength;
        }

        @Override
        public String getKey() {
            return "BlurFormat";
        }
    }

}
