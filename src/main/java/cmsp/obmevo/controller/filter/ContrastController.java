package cmsp.obmevo.controller.filter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.util.Callback;
import cmsp.sdk.widget.ViewDragLayout;

import com.a.a.c.n;

import obmevo.app.FormatEditor;

public class ContrastController extends FormatEditor {

    public ContrastController(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_contrast
                ;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        final ContrastFormat format = (ContrastFormat) super.getFormat();
        
        // Runs from 0 to 40. Because the preview divides by ten, this gives 0.0 to 4.0.
        View sb = createSeekRow(0, 40, format.contrast, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                // Writes into the shared format, and the same instance is reported on every move.
                format.contrast = result;

                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

    }

    /**
     * This is a substring test, so any string containing the key matches.
     */
    public static boolean isContrastFormatString(String str) {

        /**
         * ContrastFormat:1
         */
        return str.contains("ContrastFormat");
    }

    public static boolean isContrastFormat(EditState format) {
        return format instanceof ContrastFormat;
    }

    /**
     * "ContrastFormat:15" gives 15. Without a colon the whole string is parsed and throws
     * NumberFormatException.
     */
    public static ContrastFormat parseContrastFormat(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        int contrast = Integer.parseInt(body);
        return new ContrastFormat(contrast);

    }

    public static class ContrastFormat implements EditState {

        private int contrast = 0;

        @Override
        public Object clone() {
            return copy();
        }

        public ContrastFormat(int contrast) {
            this.contrast = contrast;
        }

        @Override
        public String getName() {
            return "ContrastFormat:" + contrast;
        }

        @Override
        public n<Bitmap> getPreview() {
            // Float division, e.g. 10 gives 1.0 and 25 gives 2.5.
            return new jp.a.a.a.a.b_2(contrast / 10f);
        }

        @Override
        public EditState copy() {
            return new ContrastFormat(contrast);
        }

        @Override
        public void applyState(EditState state) {
            // Any other EditState type throws ClassCastException.
            ContrastFormat b = (ContrastFormat) state;

            this.contrast = b.contrast;
        }

        @Override
        public String getKey() {
            return "ContrastFormat";
        }

    }

}
