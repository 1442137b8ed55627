package obmevo.app;

import android.graphics.Bitmap;

import com.a.a.i_2;

/**
 * Options subclass whose typed methods return PhotoRequestOptions, so chained calls keep this
 * type. Each base override forwards to a typed method, which calls the super implementation and
 * casts. The cast holds only while the base returns this object or an instance of this class.
 */
public final class PhotoRequestOptions extends com.a.a.g.e implements Cloneable {
    // Base class overrides delegating to the typed variants below

    @Override
    public com.a.a.g.e b(float f) {
        return sizeMultiplier(f);
    }

    @Override
    public com.a.a.g.e b(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.b.h strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.d.a.k strategy) {
        return downsample(strategy);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.h option) {
        return applyOption(option);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.j option, Object value) {
        return set(option, value);
    }

    @Override
    public com.a.a.g.e b(com.a.a.g.e options) {
        return applyOptions(options);
    }

    @Override
    public com.a.a.g.e b(i_2 value) {
        return placeholder(value);
    }

    @Override
    public com.a.a.g.e b(Class resourceClass) {
        return resourceClass(resourceClass);
    }

    @Override
    public com.a.a.g.e c(int resourceId) {
        return errorRes(resourceId);
    }

    @Override
    public com.a.a.g.e c(com.a.a.c.n transformation) {
        return withTransformation(transformation);
    }

    @Override
    public com.a.a.g.e c(boolean z) {
        return skipMemoryCache(z);
    }

    @Override
    public Object clone() {
        // Routed through clearOptions to super.p(); it returns whatever p() returns, not a copy
        // made by Object.clone.
        return clearOptions();
    }

    @Override
    public com.a.a.g.e d(int resourceId) {
        return placeholderRes(resourceId);
    }

    @Override
    public com.a.a.g.e d(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public com.a.a.g.e i() {
        return optionalFitCenter();
    }

    @Override
    public com.a.a.g.e j() {
        return optionalCenterCrop();
    }

    @Override
    public com.a.a.g.e k() {
        return dontTransform();
    }

    @Override
    public com.a.a.g.e l() {
        return dontAnimate();
    }

    @Override
    public com.a.a.g.e m() {
        return centerInside();
    }

    @Override
    public com.a.a.g.e n() {
        return fitCenter();
    }

    @Override
    public com.a.a.g.e o() {
        return centerCrop();
    }

    @Override
    public com.a.a.g.e p() {
        return clearOptions();
    }

    /**
     * Builds a new instance and applies the transformation to it.
     */
    public static PhotoRequestOptions ofTransformation(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return new PhotoRequestOptions().withTransformation((com.a.a.c.n<Bitmap>) transformation);
    }

    /**
     * Typed methods call super, never this: this.b(f) forwards back to sizeMultiplier and would
     * recurse forever.
     */
    public final PhotoRequestOptions sizeMultiplier(float f) {
        return (PhotoRequestOptions) super.b(f);
    }

    public final PhotoRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (PhotoRequestOptions) super.d(flag);
    }

    public final PhotoRequestOptions diskCacheStrategy(com.a.a.c.b.h strategy) {
        return (PhotoRequestOptions) super.b(strategy);
    }

    public final PhotoRequestOptions placeholder(i_2 value) {
        return (PhotoRequestOptions) super.b(value);
    }

    public final PhotoRequestOptions placeholderRes(int resourceId) {
        return (PhotoRequestOptions) super.d(resourceId);
    }

    public final PhotoRequestOptions errorRes(int resourceId) {
        return (PhotoRequestOptions) super.c(resourceId);
    }

    public final PhotoRequestOptions skipMemoryCache(boolean z) {
        return (PhotoRequestOptions) super.c(z);
    }

    public final PhotoRequestOptions overrideSize(int width, int height) {
        return (PhotoRequestOptions) super.b(width, height);
    }

    public final PhotoRequestOptions applyOption(com.a.a.c.h option) {
        return (PhotoRequestOptions) super.b(option);
    }

    public final PhotoRequestOptions clearOptions() {
        return (PhotoRequestOptions) super.p();
    }

    /**
     * The generic signature ties the value's type to the option's type, which the untyped override
     * taking Object does not check.
     */
    public final <T> PhotoRequestOptions set(com.a.a.c.j<T> option, T value) {
        return (PhotoRequestOptions) super.b(option, value);
    }

    public final PhotoRequestOptions resourceClass(Class<?> resourceClass){
        return (PhotoRequestOptions) super.b(resourceClass);
    }

    public final PhotoRequestOptions downsample(com.a.a.c.d.a.k strategy){
        return (PhotoRequestOptions) super.b(strategy);
    }

    public final PhotoRequestOptions centerCrop(){
        return (PhotoRequestOptions) super.o();
    }

    public final PhotoRequestOptions fitCenter(){
        return (PhotoRequestOptions) super.n();
    }

    public final PhotoRequestOptions centerInside(){
        return (PhotoRequestOptions) super.m();
    }

    public final PhotoRequestOptions dontAnimate(){
        return (PhotoRequestOptions) super.l();
    }

    public final PhotoRequestOptions dontTransform(){
        return (PhotoRequestOptions) super.k();
    }

    public final PhotoRequestOptions withTransformation(com.a.a.c.n<Bitmap> transformation) {
        return (PhotoRequestOptions) super.c(transformation);
    }

    public final PhotoRequestOptions applyOptions(com.a.a.g.e e) {
        return (PhotoRequestOptions) super.b(e);
    }

    public final PhotoRequestOptions optionalCenterCrop(){
        return (PhotoRequestOptions) super.j();
    }

    public final PhotoRequestOptions optionalFitCenter(){
        return (PhotoRequestOptions) super.i();
    }
}
