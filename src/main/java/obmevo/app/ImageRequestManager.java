package obmevo.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.a.a.e_2;

import java.io.File;

/**
 * Every one-letter override forwards to a named method that calls super, so the two never call
 * each other.
 */
public class ImageRequestManager extends com.a.a.l {
    @Override
    public com.a.a.k b(Class cls) {
        return asType(cls);
    }

    @Override
    public com.a.a.k b(Object obj) {
        return load(obj);
    }

    @Override
    public com.a.a.k d() {
        return asFile();
    }

    @Override
    public com.a.a.k e() {
        return asDrawable();
    }

    @Override
    public com.a.a.k f() {
        return asBitmap();
    }

    public ImageRequestManager(e_2 imageLoader, com.a.a.d.h lifecycle, com.a.a.d.m treeNode, Context context) {
        super(imageLoader, lifecycle, treeNode, context);
    }

    /**
     * Reached through the b(Class) override, so that path always builds an ImageRequestBuilder.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(Class<ResourceType> cls) {
        return new ImageRequestBuilder<>(a, this, cls, b);
    }

    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder) super.f();
    }

    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder) super.e();
    }

    public ImageRequestBuilder<Drawable> load(Object obj) {
        return (ImageRequestBuilder) super.b(obj);
    }

    public ImageRequestBuilder<File> asFile() {
        return (ImageRequestBuilder) super.d();
    }

    /**
     * Options that are not already a PhotoRequestOptions are wrapped through applyOptions, so this
     * override only ever hands PhotoRequestOptions to super.
     */
    @Override
    protected void a(com.a.a.g.e options) {
        if (options instanceof PhotoRequestOptions) {
            super.a(options);
        } else {
            super.a(new PhotoRequestOptions().applyOptions(options));
        }
    }
}
