/*
 * Edits and saves a pixelation filter described by one integer pixel size. populateParams builds a
 * single slider over the spec handed to the base class, and each change mutates that spec and
 * passes it to resultListener. The spec saves as "PixelationFormat:<size>", which parseSpec reads
 * back, while getKey returns the name without the value. getPreview turns the size into a Glide
 * transformation for display.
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

import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;

import obmevo.app.FormatEditor;

public class PixelationFormat extends FormatEditor {
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_pixelation;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        // The cast needs the editor to have been built with a PixelationFormatSpec; any other
        // EditState throws ClassCastException here.
        final PixelationFormatSpec format = (PixelationFormatSpec) super.getFormat();
        
        // Runs from 0 to 100. Each move writes into the shared format and reports that same
        // instance.
        View sb = createSeekRow(0, 100, format.pixelSize, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.pixelSize = result;

                // With no listener set, the slider still changes the spec, but no change is
                // reported.
                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

    }
    public PixelationFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    /**
     * This is a substring test, so both "PixelationFormat:12" and the bare key match.
     */
    public static boolean isPixelationFormat(String str) {
        return str.contains("PixelationFormat");
    }

    public static boolean isPixelationSpec(EditState format) {
        return format instanceof PixelationFormatSpec;
    }

    /**
     * "PixelationFormat:12" gives a pixel size of 12. A missing
     * colon or non-digits throw NumberFormatException.
     */
    public static PixelationFormatSpec parseSpec(String str) {

        // Without a colon indexOf gives -1, so substring(0) keeps the whole string for parsing.
        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        int pixelSize = Integer.parseInt(body);
        return new PixelationFormatSpec(pixelSize);

    }

    public static class PixelationFormatSpec implements EditState {

        /**
         * The only constructor always overwrites this initializer of 10.
         */
        private int pixelSize = 10;

        @Override
        public Object clone() {
            return copy();
        }

        public PixelationFormatSpec(int pixelSize) {
            this.pixelSize = pixelSize;
        }

        @Override
        public String getName() {
            // A size of 12 gives "PixelationFormat:12", the same form that parseSpec reads back.
            return "PixelationFormat:" + pixelSize;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // Integer division by 1 passes the value on unchanged as an int.
            return new PixelationFilterTransformation(pixelSize / 1);
        }

        @Override
        public EditState copy() {
            // The result is a separate instance, so later slider writes to this spec leave it
            // unchanged.
            return new PixelationFormatSpec(pixelSize);
        }

        @Override
        public void applyState(EditState state) {
            // Any other EditState type throws ClassCastException.
            PixelationFormatSpec b = (PixelationFormatSpec)state;

            // Only the value is copied into this instance, so anything that holds a reference to
            // it sees the new size.
            this.pixelSize = b.pixelSize;
        }

        @Override
        public String getKey() {
            return "PixelationFormat";
        }

    }

}
