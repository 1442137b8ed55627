// Stand-in for Glide's RequestListener (shrunk name com.a.a.g.d): told of a request's failure or result first; true
// means it handled it and the target is not told.
package com.a.a.g;

public interface d<R> {
	/** onLoadFailed */
	boolean a(com.a.a.c.b.o e, Object model, com.a.a.g.a.h<R> target, boolean isFirstResource);

	/** onResourceReady */
	boolean a(R resource, Object model, com.a.a.g.a.h<R> target, com.a.a.c.a_2 dataSource, boolean isFirstResource);
}
