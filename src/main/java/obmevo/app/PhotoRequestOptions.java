/*
 * Builds Glide request settings for photo loads (caching, priority, placeholder and error images,
 * size, decoding, downsampling, scaling and transforms) as a RequestOptions subtype. A chain
 * starts from bitmapTransform or a new instance and continues through the overridden setters.
 * Every override is final, and each one returns this type through super, so the whole chain can be
 * held in a PhotoRequestOptions variable without casts at the call site.
 */
package obmevo.app;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options subclass whose typed methods return PhotoRequestOptions, so chained calls keep this
 * type. Each override calls the super implementation and casts. The cast holds only while the
 * base returns this object or an instance of this class.
 */
public final class PhotoRequestOptions extends RequestOptions implements Cloneable {
    public static PhotoRequestOptions bitmapTransform(Transformation<Bitmap> transformation) {
        // transform is the final override below, so this returns a PhotoRequestOptions that has
        // default settings plus the given transformation.
        return new PhotoRequestOptions().transform(transformation);
    }

    /**
     * Typed methods call super, never this: this.sizeMultiplier(f) would recurse forever.
     */
    @Override
    public final PhotoRequestOptions sizeMultiplier(float f) {
        return (PhotoRequestOptions) super.sizeMultiplier(f);
    }

    @Override
    public final PhotoRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (PhotoRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final PhotoRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (PhotoRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final PhotoRequestOptions priority(Priority value) {
        return (PhotoRequestOptions) super.priority(value);
    }

    @Override
    public final PhotoRequestOptions placeholder(int resourceId) {
        // Placeholder and error resource ids go to the base exactly as given.
        return (PhotoRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final PhotoRequestOptions error(int resourceId) {
        return (PhotoRequestOptions) super.error(resourceId);
    }

    @Override
    public final PhotoRequestOptions skipMemoryCache(boolean z) {
        return (PhotoRequestOptions) super.skipMemoryCache(z);
    }

    @Override
    public final PhotoRequestOptions override(int width, int height) {
        // Both target dimensions are passed through unchanged.
        return (PhotoRequestOptions) super.override(width, height);
    }

    @Override
    public final PhotoRequestOptions signature(Key option) {
        // The key goes to the base, which Glide folds into the cache key for the request.
        return (PhotoRequestOptions) super.signature(option);
    }

    /**
     * Returns whatever super.clone() returns.
     */
    @Override
    public final PhotoRequestOptions clone() {
        return (PhotoRequestOptions) super.clone();
    }

    /**
     * The generic signature ties the value's type to the option's type.
     */
    @Override
    public final <T> PhotoRequestOptions set(Option<T> option, T value) {
        return (PhotoRequestOptions) super.set(option, value);
    }

    @Override
    public final PhotoRequestOptions decode(Class<?> resourceClass){
        return (PhotoRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final PhotoRequestOptions downsample(DownsampleStrategy strategy){
        return (PhotoRequestOptions) super.downsample(strategy);
    }

    @Override
    public final PhotoRequestOptions centerCrop(){
        return (PhotoRequestOptions) super.centerCrop();
    }

    @Override
    public final PhotoRequestOptions fitCenter(){
        return (PhotoRequestOptions) super.fitCenter();
    }

    @Override
    public final PhotoRequestOptions centerInside(){
        return (PhotoRequestOptions) super.centerInside();
    }

    @Override
    public final PhotoRequestOptions dontAnimate(){
        return (PhotoRequestOptions) super.dontAnimate();
    }

    @Override
    public final PhotoRequestOptions dontTransform(){
        return (PhotoRequestOptions) super.dontTransform();
    }

    @Override
    public final PhotoRequestOptions transform(Transformation<Bitmap> transformation) {
        return (PhotoRequestOptions) super.transform(transformation);
    }

    @Override
    public final PhotoRequestOptions apply(RequestOptions e) {
        // Merges another options object into this one through the base; the argument may be a
        // plain RequestOptions.
        return (PhotoRequestOptions) super.apply(e);
    }

    @Override
    public final PhotoRequestOptions optionalCenterCrop(){
        return (PhotoRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final PhotoRequestOptions optionalFitCenter(){
        return (PhotoRequestOptions) super.optionalFitCenter();
    }
}
