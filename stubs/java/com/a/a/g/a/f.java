// Stand-in for Glide's SimpleTarget (shrunk name com.a.a.g.a.f): a target that only takes the result, at its own size
// unless one is given.
package com.a.a.g.a;

import android.graphics.drawable.Drawable;

public abstract class f<Z> implements h<Z> {
	private final int[] targetSize;

	public f() {
		this(SIZE_ORIGINAL, SIZE_ORIGINAL);
	}

	public f(int width, int height) {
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
