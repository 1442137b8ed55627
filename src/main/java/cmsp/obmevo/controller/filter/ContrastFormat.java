/*
 * Edits a contrast level with one slider and stores it as "ContrastFormat:n". Slider changes are
 * written into the spec from getFormat() and passed to resultListener. parseSpec reads the name
 * back, and getPreview scales the stored integer down for a GPU contrast filter.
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

import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation;

import obmevo.app.FormatEditor;

public class ContrastFormat extends FormatEditor {

    public ContrastFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_contrast
                ;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        final ContrastFormatSpec format = (ContrastFormatSpec) super.getFormat();
        
        // The row has bounds 0 and 40; after getPreview divides by 10 these give contrast factors
        // 0.0 to 4.0.
        View sb = createSeekRow(0, 40, format.contrast, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.contrast = result;

                // The null check lets the slider work before a listener is attached.
                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

    }

    public static boolean isContrastFormat(String str) {

        /**
         * ContrastFormat:1
         */
        return str.contains("ContrastFormat");
    }

    public static boolean isContrastSpec(EditState format) {
        return format instanceof ContrastFormatSpec;
    }

    /**
     * "ContrastFormat:15" gives index 14, body "15" and contrast 15, which previews as 1.5f.
     * Without a colon, indexOf returns -1, the whole string goes to parseInt, and it throws
     * NumberFormatException.
     */
    public static ContrastFormatSpec parseSpec(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        int contrast = Integer.parseInt(body);
        return new ContrastFormatSpec(contrast);

    }

    public static class ContrastFormatSpec implements EditState {

        private int contrast = 0;

        @Override
        public Object clone() {
            return copy();
        }

        public ContrastFormatSpec(int contrast) {
            this.contrast = contrast;
        }

        @Override
        public String getName() {
            return "ContrastFormat:" + contrast;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // Float division keeps tenths, so 7 becomes 0.7f.
            return new ContrastFilterTransformation(contrast / 10f);
        }

        @Override
        public EditState copy() {
            return new ContrastFormatSpec(contrast);
        }

        @Override
        public void applyState(EditState state) {
            // The cast throws ClassCastException for any other spec type.
            ContrastFormatSpec b = (ContrastFormatSpec) state;

            this.contrast = b.contrast;
        }

        @Override
        public String getKey() {
            return "ContrastFormat";
        }

    }

}
