// Stand-in for Glide's RequestManager: starts request builders for a resource class, with the
// manager's default options.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class RequestManager {
	protected final Glide glide;
	protected final Context context;
	RequestOptions defaults;

	/**
	 * Ignores the lifecycle and tree node, so requests are never paused, resumed or cleared,
	 * unlike Glide's manager.
	 */
	public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		this.glide = glide;
		this.context = context;
		setRequestOptions(new RequestOptions());
	}

	protected void setRequestOptions(RequestOptions options) {
		defaults = options.clone();
	}

	public <R> RequestBuilder<R> as(Class<R> resourceClass) {
		return new RequestBuilder<>(glide, this, resourceClass, context);
	}

	/** A drawable request */
	public RequestBuilder<Drawable> load(Object model) {
		return asDrawable().load(model);
	}

	/** The downloaded (or local) file itself */
	public RequestBuilder<File> asFile() {
		return as(File.class).apply(new RequestOptions().skipMemoryCache(true));
	}

	public RequestBuilder<Drawable> asDrawable() {
		return as(Drawable.class);
	}

	public RequestBuilder<Bitmap> asBitmap() {
		return as(Bitmap.class);
	}
}
