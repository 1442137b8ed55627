// Stand-in for Glide's Target (shrunk name com.a.a.g.a.h): what a request shows its placeholder, result or error in.
package com.a.a.g.a;

import android.graphics.drawable.Drawable;

public interface h<R> extends com.bumptech.glide.request.target.Target<R> {
	void onLoadStarted(Drawable placeholder);

	void onLoadFailed(Drawable errorDrawable);

	/** onResourceReady */
	void a(R resource, com.a.a.g.b.b_2<? super R> transition);
}
