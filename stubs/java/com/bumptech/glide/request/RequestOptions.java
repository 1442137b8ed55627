// Stand-in for Glide's RequestOptions: placeholder, error drawable, target size, signature, bitmap transformation
// and memory-cache use of a request. Setters change this object and return it; clone() copies.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class RequestOptions implements Cloneable {
	private static final int PLACEHOLDER = 1, ERROR = 2, SIZE = 4, SIGNATURE = 8, TRANSFORM = 16, SKIP_MEMORY = 32,
			ONLY_CACHE = 64, MULTIPLIER = 128;
	private int set;
	public int placeholderId, errorId, width, height;
	public float multiplier = 1f;
	public Key signature;
	public Transformation<Bitmap> transformation;
	public boolean skipMemoryCache, onlyRetrieveFromCache;

	public RequestOptions sizeMultiplier(float f) {
		multiplier = f;
		set |= MULTIPLIER;
		return this;
	}

	public RequestOptions override(int width, int height) {
		this.width = width;
		this.height = height;
		set |= SIZE;
		return this;
	}

	/** Downloads are always kept as cache files here. */
	public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
		return this;
	}

	/** Decodes are always sampled to at least the target size here. */
	public RequestOptions downsample(DownsampleStrategy strategy) {
		return this;
	}

	public RequestOptions signature(Key key) {
		signature = key;
		set |= SIGNATURE;
		return this;
	}

	/** No option is read here. */
	public <T> RequestOptions set(Option<T> option, T value) {
		return this;
	}

	/** Takes over every value set on the other options. */
	public RequestOptions apply(RequestOptions other) {
		if ((other.set & PLACEHOLDER) != 0) placeholderId = other.placeholderId;
		if ((other.set & ERROR) != 0) errorId = other.errorId;
		if ((other.set & SIZE) != 0) {
			width = other.width;
			height = other.height;
		}
		if ((other.set & SIGNATURE) != 0) signature = other.signature;
		if ((other.set & TRANSFORM) != 0) transformation = other.transformation;
		if ((other.set & SKIP_MEMORY) != 0) skipMemoryCache = other.skipMemoryCache;
		if ((other.set & ONLY_CACHE) != 0) onlyRetrieveFromCache = other.onlyRetrieveFromCache;
		if ((other.set & MULTIPLIER) != 0) multiplier = other.multiplier;
		set |= other.set;
		return this;
	}

	/** Loads run in the order they are made. */
	public RequestOptions priority(Priority priority) {
		return this;
	}

	/** The resource class comes from the request builder. */
	public RequestOptions decode(Class<?> resourceClass) {
		return this;
	}

	public RequestOptions error(int resourceId) {
		errorId = resourceId;
		set |= ERROR;
		return this;
	}

	public RequestOptions placeholder(int resourceId) {
		placeholderId = resourceId;
		set |= PLACEHOLDER;
		return this;
	}

	public RequestOptions transform(Transformation<Bitmap> transformation) {
		this.transformation = transformation;
		set |= TRANSFORM;
		return this;
	}

	public RequestOptions skipMemoryCache(boolean skip) {
		skipMemoryCache = skip;
		set |= SKIP_MEMORY;
		return this;
	}

	public RequestOptions onlyRetrieveFromCache(boolean only) {
		onlyRetrieveFromCache = only;
		set |= ONLY_CACHE;
		return this;
	}

	public RequestOptions optionalFitCenter() {
		return transform(new CenterCrop(CenterCrop.FIT_CENTER));
	}

	public RequestOptions optionalCenterCrop() {
		return transform(new CenterCrop());
	}

	public RequestOptions dontTransform() {
		return transform((Transformation<Bitmap>) null);
	}

	/** Results are never animated here. */
	public RequestOptions dontAnimate() {
		return this;
	}

	public RequestOptions centerInside() {
		return transform(new CenterCrop(CenterCrop.CENTER_INSIDE));
	}

	public RequestOptions fitCenter() {
		return transform(new CenterCrop(CenterCrop.FIT_CENTER));
	}

	public RequestOptions centerCrop() {
		return transform(new CenterCrop());
	}

	@Override
	public RequestOptions clone() {
		try {
			return (RequestOptions) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
