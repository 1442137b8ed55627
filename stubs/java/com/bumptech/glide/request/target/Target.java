// Stand-in for Glide's Target: what a request shows its placeholder, result or error in.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

public interface Target<R> {
	/** Size meaning "the resource's own size". */
	int SIZE_ORIGINAL = Integer.MIN_VALUE;

	void onLoadStarted(Drawable placeholder);

	void onLoadFailed(Drawable errorDrawable);

	void onResourceReady(R resource, Transition<? super R> transition);
}
