package obmevo.app;

import android.content.Context;

import com.a.a.e_2;

import java.io.File;

/**
 * Each inherited one-letter override forwards to a named method, and each named method calls super
 * directly. Calling the override instead would loop back into the named method without end.
 */
public class ImageRequestBuilder<TranscodeType> extends com.a.a.k<TranscodeType> implements Cloneable {
    @Override
    public com.a.a.k b(com.a.a.g.d listener) {
        return load(listener);
    }

    @Override
    public com.a.a.k b(com.a.a.g.e options) {
        return applyOptions(options);
    }

    @Override
    public com.a.a.k b(File file) {
        return load(file);
    }

    @Override
    public com.a.a.k b(Object obj) {
        return load(obj);
    }

    @Override
    public com.a.a.k b(String str) {
        return load(str);
    }

    @Override
    public com.a.a.k d() {
        return copy();
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Package-private: instances come from ImageRequestManager.asType.
     */
    ImageRequestBuilder(e_2 imageLoader, com.a.a.l requestManager, Class<TranscodeType> cls, Context context) {
        super(imageLoader, requestManager, cls, context);
    }

    /**
     * If e() is already a PhotoRequestOptions, its placeholderRes result goes straight into b.
     * Otherwise b is first fed to applyOptions on a new PhotoRequestOptions, so b holds a
     * PhotoRequestOptions afterwards either way. The setters below repeat this pattern.
     */
    public ImageRequestBuilder<TranscodeType> placeholderResource(int resourceId) {
        if (e() instanceof PhotoRequestOptions) {
            b = ((PhotoRequestOptions) e()).placeholderRes(resourceId);
        } else {
            b = new PhotoRequestOptions().applyOptions(b).placeholderRes(resourceId);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> errorResource(int resourceId) {
        if (e() instanceof PhotoRequestOptions) {
            b = ((PhotoRequestOptions) e()).errorRes(resourceId);
        } else {
            b = new PhotoRequestOptions().applyOptions(b).errorRes(resourceId);
        }
        return this;
    }


    public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        if (e() instanceof PhotoRequestOptions) {
            b = ((PhotoRequestOptions) e()).overrideSize(width, height);
        } else {
            b = new PhotoRequestOptions().applyOptions(b).overrideSize(width, height);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> applyOptions(com.a.a.c.h strategy) {
        if (e() instanceof PhotoRequestOptions) {
            b = ((PhotoRequestOptions) e()).applyOption(strategy);
        } else {
            b = new PhotoRequestOptions().applyOptions(b).applyOption(strategy);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> centerCrop() {
        if (e() instanceof PhotoRequestOptions) {
            b = ((PhotoRequestOptions) e()).centerCrop();
        } else {
            b = new PhotoRequestOptions().applyOptions(b).centerCrop();
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> fitCenter() {
        if (e() instanceof PhotoRequestOptions) {
            b = ((PhotoRequestOptions) e()).fitCenter();
        } else {
            b = new PhotoRequestOptions().applyOptions(b).fitCenter();
        }
        return this;
    }

    /**
     * Must call super.b, not b: the b(options) override above forwards here, so calling it would
     * recurse.
     */
    public ImageRequestBuilder<TranscodeType> applyOptions(com.a.a.g.e options) {
        return (ImageRequestBuilder) super.b(options);
    }

    public ImageRequestBuilder<TranscodeType> load(com.a.a.g.d<TranscodeType> listener) {
        return (ImageRequestBuilder) super.b(listener);
    }

    public ImageRequestBuilder<TranscodeType> load(Object obj) {
        return (ImageRequestBuilder) super.b(obj);
    }

    public ImageRequestBuilder<TranscodeType> load(String str) {
        return (ImageRequestBuilder) super.b(str);
    }

    public ImageRequestBuilder<TranscodeType> load(File file) {
        return (ImageRequestBuilder) super.b(file);
    }

    /**
     * The cast assumes super.d() yields an ImageRequestBuilder. clone() and the d() override both
     * route here.
     */
    public ImageRequestBuilder<TranscodeType> copy() {
        return (ImageRequestBuilder) super.d();
    }
}
