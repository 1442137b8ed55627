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

public class StrengthFormat extends FormatEditor {
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_pixelation;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        final StrengthFormatSpec format = (StrengthFormatSpec) super.getFormat();
        
        // Runs from 0 to 100. Each move writes into the shared format and reports that same
        // instance.
        View sb = createSeekRow(0, 100, format.pixelSize, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.pixelSize = result;

                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

    }
    public StrengthFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    public static boolean isStrengthFormat(String str) {
        return str.contains("PixelationFormat");
    }

    public static boolean isStrengthSpec(EditState format) {
        return format instanceof StrengthFormatSpec;
    }

    /**
     * "PixelationFormat:12" gives 12, and the local named radius holds the pixel size. A missing
     * colon or non-digits throw NumberFormatException.
     */
    public static StrengthFormatSpec parseSpec(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        int radius = Integer.parseInt(body);
        return new StrengthFormatSpec(radius);

    }

    public static class StrengthFormatSpec implements EditState {

        /**
         * The only constructor always overwrites this initializer of 10.
         */
        private int pixelSize = 10;

        @Override
        public Object clone() {
            return copy();
        }

        public StrengthFormatSpec(int pixelSize) {
            this.pixelSize = pixelSize;
        }

        @Override
        public String getName() {
            return "PixelationFormat:" + pixelSize;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // Integer division by 1 passes the value on unchanged as an int.
            return new PixelationFilterTransformation(pixelSize / 1);
        }

        @Override
        public EditState copy() {
            return new StrengthFormatSpec(pixelSize);
        }

        @Override
        public void applyState(EditState state) {
            // Any other EditState type throws ClassCastException.
            StrengthFormatSpec b = (StrengthFormatSpec)state;

            this.pixelSize = b.pixelSize;
        }

        @Override
        public String getKey() {
            return "PixelationFormat";
        }

    }

}
