/*
 * A Glide request builder that keeps the ImageRequestBuilder type through a chain of calls and
 * holds its options as PhotoRequestOptions. ImageRequestManager constructs it; the option setters
 * first move the current options into a PhotoRequestOptions and then set one value, while the
 * remaining overrides call Glide's method and cast the result. A caller can chain load, the option
 * setters and listener in any order, and each call returns this same type.
 */
package obmevo.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Each override calls super and casts, so chained calls keep this type.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private: instances come from ImageRequestManager.as.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    /**
     * If getMutableOptions() is already a PhotoRequestOptions, its placeholder result goes straight
     * into requestOptions. Otherwise requestOptions is first fed to apply on a new
     * PhotoRequestOptions, so it holds a PhotoRequestOptions afterwards either way. The setters
     * below repeat this pattern.
     */
    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (getMutableOptions() instanceof PhotoRequestOptions) {
            requestOptions = ((PhotoRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new PhotoRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    /**
     * Same conversion as placeholder; Glide shows this resource when the load fails.
     */
    public ImageRequestBuilder<TranscodeType> error(int resourceId) {
        if (getMutableOptions() instanceof PhotoRequestOptions) {
            requestOptions = ((PhotoRequestOptions) getMutableOptions()).error(resourceId);
        } else {
            requestOptions = new PhotoRequestOptions().apply(requestOptions).error(resourceId);
        }
        return this;
    }


    /**
     * Same conversion as placeholder; the image is loaded at this pixel size instead of the target
     * view's size.
     */
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        if (getMutableOptions() instanceof PhotoRequestOptions) {
            requestOptions = ((PhotoRequestOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions = new PhotoRequestOptions().apply(requestOptions).override(width, height);
        }
        return this;
    }

    /**
     * Same conversion as placeholder; Glide makes the key part of the cache key, so a new key
     * loads the image again.
     */
    public ImageRequestBuilder<TranscodeType> signature(Key signature) {
        if (getMutableOptions() instanceof PhotoRequestOptions) {
            requestOptions = ((PhotoRequestOptions) getMutableOptions()).signature(signature);
        } else {
            requestOptions = new PhotoRequestOptions().apply(requestOptions).signature(signature);
        }
        return this;
    }

    /**
     * Same conversion as placeholder; scales the image to fill the target and crops what
     * overflows.
     */
    public ImageRequestBuilder<TranscodeType> centerCrop() {
        if (getMutableOptions() instanceof PhotoRequestOptions) {
            requestOptions = ((PhotoRequestOptions) getMutableOptions()).centerCrop();
        } else {
            requestOptions = new PhotoRequestOptions().apply(requestOptions).centerCrop();
        }
        return this;
    }

    /**
     * Same conversion as placeholder; scales the whole image to fit inside the target, keeping its
     * aspect ratio.
     */
    public ImageRequestBuilder<TranscodeType> fitCenter() {
        if (getMutableOptions() instanceof PhotoRequestOptions) {
            requestOptions = ((PhotoRequestOptions) getMutableOptions()).fitCenter();
        } else {
            requestOptions = new PhotoRequestOptions().apply(requestOptions).fitCenter();
        }
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> apply(RequestOptions options) {
        // Unlike the setters above, the given options go to Glide's apply without being turned
        // into PhotoRequestOptions first.
        return (ImageRequestBuilder) super.apply(options);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (ImageRequestBuilder) super.listener(listener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object obj) {
        // The three load overloads only narrow the return type; Glide itself records the source to
        // load.
        return (ImageRequestBuilder) super.load(obj);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String str) {
        return (ImageRequestBuilder) super.load(str);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(File file) {
        return (ImageRequestBuilder) super.load(file);
    }

    /**
     * The cast assumes super.clone() yields an ImageRequestBuilder.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder) super.clone();
    }
}
