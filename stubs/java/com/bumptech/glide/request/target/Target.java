// Stand-in for Glide's Target (real name): what a request delivers to. The callbacks live on com.a.a.g.a.h.
package com.bumptech.glide.request.target;

public interface Target<R> {
	/** Size meaning "the resource's own size". */
	int SIZE_ORIGINAL = Integer.MIN_VALUE;
}
