/*
 * Applies a shape mask to the image, chosen from a scrollable strip of thumbnails. populateParams
 * builds one square thumbnail per mask drawable, each showing the project's small image with that
 * mask. A tap stores that thumbnail's drawable id in the spec from getFormat() and passes the spec
 * to resultListener. The spec saves the id as "MaskFormat:id", parseSpec reads it back, and
 * getPreview crops the image to centre before masking it.
 */
package cmsp.obmevo.controller.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util2.ScreenUtils;
import cmsp.sdk.widget.ViewDragLayout;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import jp.wasabeef.glide.transformations.MaskTransformation;

import obmevo.app.FormatEditor;
import obmevo.app.GlideHelper;
import obmevo.app.PhotoRequestOptions;

import java.io.File;

public class MaskFormat extends FormatEditor {

    public MaskFormat(EditState editState, ViewDragLayout container, ProjectFolder store) {
        super(editState, container, store);
    }
    
    @Override
    protected int getNameResId() {
        return R.string.edit_image_format_mask;
    }

    @Override
    protected void populateParams(LinearLayout container) {

        final MaskFormatSpec format = (MaskFormatSpec) super.getFormat();

        // The choices are fixed drawable resource ids, and one thumbnail is built for each entry.
        int[] masks = new int[] {
                R.drawable.mask_starfish,
                R.drawable.mask_heart
        };

        // The row sits inside a HorizontalScrollView, so thumbnails wider than the panel can be
        // scrolled into view.
        HorizontalScrollView scroller = new HorizontalScrollView(
                container.getContext()
        );

        LinearLayout root = new LinearLayout(container.getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(root);

        // Each thumbnail is a 48dp square. The 2 set below for each side margin is raw pixels, not
        // dp.
        int size = ScreenUtils.getFortyEightDp();

        // Each thumbnail previews a throwaway MaskFormatSpec, so browsing never changes the edited
        // format; only a tap does.
        for (int mask : masks) {

            MaskImageView iv = new MaskImageView(container.getContext());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = 2;
            lp.rightMargin = 2;

            iv.setLayoutParams(lp);

            // preview of each mask applied to the small image
            GlideHelper
                    .getRequestManager(AndroidUtils.getAppContext())
                    .load(new File(super.getStore().getSmallPath()))
                    .clone()
                    .apply(PhotoRequestOptions.bitmapTransform(new MaskFormatSpec(mask).getPreview()))
                    .into(iv);

            // The view keeps its own mask id, and the click listener reads the id back from the
            // clicked view, so the stored id is always the one of the thumbnail tapped.
            iv.setMaskRes(mask);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int maskRes = ((MaskImageView)v).getMaskRes();
                    format.maskRes = maskRes;

                    // Without a listener, a tap only changes the spec.
                    if (resultListener != null)
                        resultListener.onResult(format);
                }
            });

            root.addView(iv);

        }

        container.addView(scroller);

    }

    public static boolean isMaskFormat(String str) {
        return str.contains("MaskFormat");
    }

    public static boolean isMaskSpec(EditState format) {
        return format instanceof MaskFormatSpec;
    }

    /**
     * The body is the drawable id as getName wrote it, so "MaskFormat:123" gives mask 123. A body
     * that is not a number throws NumberFormatException.
     */
    public static MaskFormatSpec parseSpec(String str) {

        int index = str.indexOf(":");
        String body = str.substring(index + 1);

        int mask = Integer.parseInt(body);
        return new MaskFormatSpec(mask);

    }

    /**
     * An image view that also remembers which mask drawable its thumbnail shows.
     */
    private class MaskImageView extends AppCompatImageView {

        private int maskRes;

        public int getMaskRes() {
            return maskRes;
        }

        public void setMaskRes(int res) {
            this.maskRes = res;
        }

        public MaskImageView(Context context) {
            super(context);
        }

    }

    public static class MaskFormatSpec implements EditState {

        private int maskRes;

        @Override
        public Object clone() {
            return copy();
        }

        public MaskFormatSpec(int mask) {
            this.maskRes = mask;
        }

        @Override
        public String getName() {
            return "MaskFormat:" + maskRes;
        }

        @Override
        public Transformation<Bitmap> getPreview() {
            // CenterCrop runs first and then the mask, so the mask is applied to the cropped
            // bitmap.
            return new MultiTransformation<>(new CenterCrop(), new MaskTransformation(maskRes));
        }

        @Override
        public EditState copy() {
            return new MaskFormatSpec(maskRes);
        }

        @Override
        public void applyState(EditState state) {
            // The cast throws ClassCastException for any other spec type.
            MaskFormatSpec m = (MaskFormatSpec) state;

            this.maskRes = m.maskRes;
        }

        @Override
        public String getKey() {
            return "MaskFormat";
        }

    }
}
