/*
 * Describes a grayscale effect that has no settings. The editor adds no controls, and the spec has
 * no fields, so its name is just the key and createSpec builds one directly where other formats
 * parse a name.
 */
package cmsp.obmevo.controller.filter;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.widget.ViewDragLayout;

import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.GrayscaleTransformation;

import obmevo.app.FormatEditor;

public class GrayscaleFormat extends FormatEditor {

    public GrayscaleFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_grayscale;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        // no params
    }

    /**
     * This is a substring test; because the name carries no colon or value, the bare key is the
     * whole stored form.
     */
    public static boolean isGrayscaleFormat(String str) {
        return str.contains("GrayscaleFormat");
    }

    public static boolean isGrayscaleSpec(EditState format) {
        return format instanceof GrayscaleFormatSpec;
    }

    public static GrayscaleFormatSpec createSpec() {
        return new GrayscaleFormatSpec();
    }

    public static class GrayscaleFormatSpec implements EditState {

        @Override
        public Object clone() {
            return copy();
        }

        public GrayscaleFormatSpec() {

        }

        @Override
        public String getName() {
            return "GrayscaleFormat";
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            return new GrayscaleTransformation();
        }

        @Override
        public EditState copy() {
            // Every instance is alike, so a copy differs from the original only in identity.
            return new GrayscaleFormatSpec();
        }

        /**
         * There are no fields to copy, and the argument is never cast, so any EditState is
         * accepted and ignored.
         */
        @Override
        public void applyState(EditState state) {
            // no state
        }

        @Override
        public String getKey() {
            return "GrayscaleFormat";
        }

    }

}
