// Stand-in for Glide's RequestOptions (shrunk name com.a.a.g.e): placeholder, error drawable, target size, signature,
// bitmap transformation and memory-cache use of a request. Setters change this object and return it; p() copies.
package com.a.a.g;

import android.graphics.Bitmap;

import com.a.a.c.d.a.g;
import com.a.a.c.n;

public class e implements Cloneable {
	private static final int PLACEHOLDER = 1, ERROR = 2, SIZE = 4, SIGNATURE = 8, TRANSFORM = 16, SKIP_MEMORY = 32,
			ONLY_CACHE = 64, MULTIPLIER = 128;
	private int set;
	public int placeholderId, errorId, width, height;
	public float multiplier = 1f;
	public com.a.a.c.h signature;
	public n<Bitmap> transformation;
	public boolean skipMemoryCache, onlyRetrieveFromCache;

	/** sizeMultiplier */
	public e b(float f) {
		multiplier = f;
		set |= MULTIPLIER;
		return this;
	}

	/** override(width, height) */
	public e b(int width, int height) {
		this.width = width;
		this.height = height;
		set |= SIZE;
		return this;
	}

	/** diskCacheStrategy: downloads are always kept as cache files here. */
	public e b(com.a.a.c.b.h strategy) {
		return this;
	}

	/** downsample: decodes are always sampled to at least the target size here. */
	public e b(com.a.a.c.d.a.k strategy) {
		return this;
	}

	/** signature */
	public e b(com.a.a.c.h key) {
		signature = key;
		set |= SIGNATURE;
		return this;
	}

	/** set(Option, value): no option is read here. */
	public <T> e b(com.a.a.c.j<T> option, T value) {
		return this;
	}

	/** apply: takes over every value set on the other options. */
	public e b(e other) {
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

	/** priority: loads run in the order they are made. */
	public e b(com.a.a.i_2 priority) {
		return this;
	}

	/** decode(Class): the resource class comes from the request builder. */
	public e b(Class<?> resourceClass) {
		return this;
	}

	/** error(int) */
	public e c(int resourceId) {
		errorId = resourceId;
		set |= ERROR;
		return this;
	}

	/** placeholder(int) */
	public e d(int resourceId) {
		placeholderId = resourceId;
		set |= PLACEHOLDER;
		return this;
	}

	/** transform */
	public e c(n<Bitmap> transformation) {
		this.transformation = transformation;
		set |= TRANSFORM;
		return this;
	}

	/** skipMemoryCache */
	public e c(boolean skip) {
		skipMemoryCache = skip;
		set |= SKIP_MEMORY;
		return this;
	}

	/** onlyRetrieveFromCache */
	public e d(boolean only) {
		onlyRetrieveFromCache = only;
		set |= ONLY_CACHE;
		return this;
	}

	/** optionalFitCenter */
	public e i() {
		return c(new g(g.FIT_CENTER));
	}

	/** optionalCenterCrop */
	public e j() {
		return c(new g());
	}

	/** dontTransform */
	public e k() {
		return c((n<Bitmap>) null);
	}

	/** dontAnimate: results are never animated here. */
	public e l() {
		return this;
	}

	/** centerInside */
	public e m() {
		return c(new g(g.CENTER_INSIDE));
	}

	/** fitCenter */
	public e n() {
		return c(new g(g.FIT_CENTER));
	}

	/** centerCrop */
	public e o() {
		return c(new g());
	}

	/** clone */
	public e p() {
		try {
			return (e) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
