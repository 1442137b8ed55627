/*
 * Edits a Kuwahara filter radius with one slider and stores it as "KuwaharaFormat:n". Slider
 * changes are written into the spec from getFormat() and passed to resultListener. parseSpec
 * rebuilds the spec from the name, and getPreview hands the radius to a GPU filter.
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

import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation;

import obmevo.app.FormatEditor;

public class KuwaharaFormat extends FormatEditor {

    public KuwaharaFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_kuwahara;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        final KuwaharaFormatSpec format = (KuwaharaFormatSpec) super.getFormat();
        
        // The row has bounds 0 and 10 and starts from the stored radius; unlike brightness and
        // contrast, the value is not scaled for the preview.
        View sb = createSeekRow(0, 10, format.radius, new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                format.radius = result;

                if (resultListener != null) {
                    resultListener.onResult(format);
                }
            }
        });
        container.addView(sb);

    }
    
    public static boolean isKuwaharaFormat(String str) {
        return str.contains("KuwaharaFormat");
    }

    public static boolean isKuwaharaSpec(EditState format) {
        return format instanceof KuwaharaFormatSpec;
    }

    /**
     * "KuwaharaFormat:4" gives body "4" and radius 4. Without a colon the whole string goes to
     * parseInt and throws NumberFormatException.
     */
    public static KuwaharaFormatSpec parseSpec(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        int radius = Integer.parseInt(body);
        return new KuwaharaFormatSpec(radius);

    }

    public static class KuwaharaFormatSpec implements EditState {

        private int radius = 0;

        @Override
        public Object clone() {
            return copy();
        }

        public KuwaharaFormatSpec(int radius) {
            this.radius = radius;
        }

        @Override
        public String getName() {
            return "KuwaharaFormat:" + radius;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // The radius is passed on as an int with no scaling.
            return new KuwaharaFilterTransformation(radius);
        }

        @Override
        public EditState copy() {
            return new KuwaharaFormatSpec(radius);
        }

        @Override
        public void applyState(EditState state) {
            // The cast throws ClassCastException unless state is a KuwaharaFormatSpec.
            KuwaharaFormatSpec b = (KuwaharaFormatSpec) state;
            
            this.radius = b.radius;
        }

        @Override
        public String getKey() {
            return "KuwaharaFormat";
        }

    }

}
