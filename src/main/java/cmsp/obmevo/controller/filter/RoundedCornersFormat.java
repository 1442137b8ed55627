/*
 * Edits rounded corners, made of a corner radius and a margin, and stores them as
 * "RoundedCornersFormat:radius,margin". populateParams adds two slider rows that write into the
 * spec from getFormat() and notify resultListener. The margin row's upper bound comes from the
 * project image's size, read through the store. parseSpec splits the name back into both values,
 * and getPreview rounds all four corners.
 */
package cmsp.obmevo.controller.filter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util.Size;
import cmsp.sdk.widget.ViewDragLayout;

import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import obmevo.app.FormatEditor;

public class RoundedCornersFormat extends FormatEditor {

    public RoundedCornersFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_rounded_corners;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        final RoundedCornersFormatSpec format = (RoundedCornersFormatSpec) super.getFormat();
        
        // The radius row has bounds 0 and 360, whatever the image size.
        View sb = createSeekRow(0, 360, format.radius, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.radius = result;

                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

        // Metadata is read each time the params are built. The margin bound is a third of the
        // shorter side, using integer division: 1200x900 gives 900/3 = 300, and a side shorter
        // than 3 gives 0.
        Size size = getStore().readMetadata().getDimensions();
        int maxMargin = Math.min(size.width, size.height) / 3;
        View msb = createSeekRow(0, maxMargin, format.margin, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.margin = result;

                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(msb);

    }

    public static boolean isRoundedCornersFormat(String str) {
        return str.contains("RoundedCornersFormat");
    }

    public static boolean isRoundedCornersSpec(EditState format) {
        return format instanceof RoundedCornersFormatSpec;
    }

    /**
     * "RoundedCornersFormat:12,40" gives body "12,40", radius 12 and margin 40. A body with one
     * value throws ArrayIndexOutOfBoundsException at splits[1], and a part that is not a number
     * throws NumberFormatException.
     */
    public static RoundedCornersFormatSpec parseSpec(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        String[] splits = body.split(",");

        /**
         * RoundedCornersFormat:0,0
         */

        int radius = Integer.parseInt(splits[0]);

        int margin = Integer.parseInt(splits[1]);

        return new RoundedCornersFormatSpec(radius, margin);

    }

    public static class RoundedCornersFormatSpec implements EditState {

        private int radius = 0;
        private int margin = 0;

        @Override
        public Object clone() {
            return copy();
        }

        public RoundedCornersFormatSpec(int radius, int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public String getName() {
            // The order radius, then margin, must match parseSpec.
            return "RoundedCornersFormat:" + radius + "," + margin;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // CornerType.ALL rounds every corner with the same radius, and the margin goes to the
            // transformation unchanged.
            return new RoundedCornersTransformation(radius, margin, RoundedCornersTransformation.CornerType.ALL);
        }

        @Override
        public EditState copy() {
            return new RoundedCornersFormatSpec(radius, margin);
        }

        @Override
        public void applyState(EditState state) {
            // The cast throws ClassCastException unless state is a RoundedCornersFormatSpec.
            RoundedCornersFormatSpec r = (RoundedCornersFormatSpec) state;
            
            this.radius = r.radius;
            this.margin = r.margin;
        }

        @Override
        public String getKey() {
            return "RoundedCornersFormat";
        }

    }

}
