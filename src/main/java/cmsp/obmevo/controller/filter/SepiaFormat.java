/*
 * Edits and saves a sepia filter described by one integer intensity. populateParams builds a
 * single slider over the spec held by the base class, and each change mutates that spec and
 * reports it through resultListener. The spec saves as "SepiaFormat:<intensity>", which parseSpec
 * turns back into a new spec. getPreview hands the intensity to a GPU sepia transformation as a
 * float.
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

import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;

import obmevo.app.FormatEditor;

public class SepiaFormat extends FormatEditor {

    public SepiaFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_sepia;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        // The cast needs the editor to have been built with a SepiaFormatSpec; any other EditState
        // throws ClassCastException.
        final SepiaFormatSpec format = (SepiaFormatSpec) super.getFormat();
        
        // Runs from 0 to 10. Each move writes into the shared format and reports that same
        // instance.
        View sb = createSeekRow(0, 10, format.intensity, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.intensity = result;

                // With no listener set, the intensity still changes, but no change is reported.
                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

    }

    /**
     * This is a substring test, so it matches "SepiaFormat:7" as well as the bare key.
     */
    public static boolean isSepiaFormat(String str) {
        return str.contains("SepiaFormat");
    }

    public static boolean isSepiaSpec(EditState format) {
        return format instanceof SepiaFormatSpec;
    }

    /**
     * "SepiaFormat:7" gives an intensity of 7. A missing colon or
     * non-digits throw NumberFormatException.
     */
    public static SepiaFormatSpec parseSpec(String str) {

        // Without a colon indexOf gives -1, and substring(0) passes the whole string to parseInt.
        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        int intensity = Integer.parseInt(body);
        return new SepiaFormatSpec(intensity);

    }

    public static class SepiaFormatSpec implements EditState {

        private int intensity = 0;

        @Override
        public Object clone() {
            return copy();
        }

        /**
         * This is the only constructor, so the field initializer is always overwritten.
         */
        public SepiaFormatSpec(int intensity) {
            this.intensity = intensity;
        }

        @Override
        public String getName() {
            // An intensity of 7 gives "SepiaFormat:7", which parseSpec reads back as 7.
            return "SepiaFormat:" + intensity;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // Dividing by 1f only converts to float, e.g. 7 gives 7.0.
            return new SepiaFilterTransformation(intensity / 1f);
        }

        @Override
        public EditState copy() {
            // The copy is separate, so later slider moves on the original do not reach it.
            return new SepiaFormatSpec(intensity);
        }

        @Override
        public void applyState(EditState state) {
            // Any other EditState type throws ClassCastException.
            SepiaFormatSpec b = (SepiaFormatSpec) state;


            // The value is copied into this instance, so anything that holds a reference to it
            // sees the change.
            this.intensity = b.intensity;
        }

        @Override
        public String getKey() {
            return "SepiaFormat";
        }

    }

}
