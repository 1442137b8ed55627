package cmsp.sdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cmsp.sdk.util.Action;
import cmsp.sdk.util2.ScreenUtils;

/**
 * A thumbnail filling the view, with a small remove button in its top right corner.
 */
public class ThumbnailView extends FrameLayout {

    private final ImageView imageView;
    private final ImageView removeButton;

    public ThumbnailView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        removeButton = new ImageView(context);
        removeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int size = ScreenUtils.dpToPx(16);
        addView(removeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Runs the action when the remove button is tapped. Returns this view, so a click listener
     * for the thumbnail itself can be chained.
     */
    public View setRemoveListener(final Action action) {
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        return this;
    }
}
