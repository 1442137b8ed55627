/*
 * Supplies the app's ImageRequestBuilder in place of Glide's builder and keeps the manager's
 * default options as PhotoRequestOptions. as is where builders are created; asBitmap, asDrawable,
 * asFile and load run Glide's versions, which go through as, and cast what comes back.
 */
package obmevo.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Each override calls super, so the builders it returns are always ImageRequestBuilder instances.
 */
public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> cls) {
        // The one place a builder is constructed; it hands over this manager together with the
        // Glide instance and context held by the base class.
        return new ImageRequestBuilder<>(glide, this, cls, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(Object obj) {
        return (ImageRequestBuilder) super.load(obj);
    }

    @Override
    public ImageRequestBuilder<File> asFile() {
        return (ImageRequestBuilder) super.asFile();
    }

    /**
     * Options that are not already a PhotoRequestOptions are wrapped through apply, so this
     * override only ever hands PhotoRequestOptions to super.
     */
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof PhotoRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new PhotoRequestOptions().apply(options));
        }
    }
}
