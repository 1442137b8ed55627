/*
 * Describes a colour-inversion effect that has no settings. No controls are built and the spec has
 * no fields, so its name equals its key and createSpec replaces parsing.
 */
package cmsp.obmevo.controller.filter;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.widget.ViewDragLayout;

import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation;

import obmevo.app.FormatEditor;

public class InvertFormat extends FormatEditor {

    public InvertFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_invert;
    }

    /**
     * No controls are added, so this editor never calls resultListener.
     */
    @Override
    protected void populateParams(LinearLayout container) {

    }

    public static boolean isInvertFormat(String str) {
        return str.contains("InvertFormat");
    }

    public static boolean isInvertSpec(EditState format) {
        return format instanceof InvertFormatSpec;
    }

    /**
     * The name holds no values, so a new spec is built without reading any string.
     */
    public static InvertFormatSpec createSpec() {
        return new InvertFormatSpec();
    }

    public static class InvertFormatSpec implements EditState {

        @Override
        public Object clone() {
            return copy();
        }

        public InvertFormatSpec() {

        }

        @Override
        public String getName() {
            return "InvertFormat";
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            return new InvertFilterTransformation();
        }
        
        @Override
        public EditState copy() {
            return new InvertFormatSpec();
        }

        /**
         * Nothing is copied, and because the argument is not cast, any EditState is accepted.
         */
        @Override
        public void applyState(EditState state) {
            // no state
        }

        @Override
        public String getKey() {
            return "InvertFormat";
        }

    }
}
