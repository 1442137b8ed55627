// Stand-in for Glide's SimpleTarget: a target that only takes the result, at its own size unless one is given.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

public abstract class SimpleTarget<Z> implements Target<Z> {
	private final int[] targetSize;

	public SimpleTarget() {
		this(SIZE_ORIGINAL, SIZE_ORIGINAL);
	}

	public SimpleTarget(int width, int height) {
		targetSize = new int[] {width, height};
	}

	/** Width and height the resource is decoded for. */
	public int[] targetSize() {
		return targetSize;
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {
	}

	@Override
	public void onLoadFailed(Drawable errorDrawable) {
	}
}
