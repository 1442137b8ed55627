// Stand-in for Glide's RequestListener under its real name: the same listener as com.a.a.g.d with the real callback names.
package com.bumptech.glide.request;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public interface RequestListener<R> extends com.a.a.g.d<R> {
	boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource);

	boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);

	@Override
	default boolean a(com.a.a.c.b.o e, Object model, com.a.a.g.a.h<R> target, boolean isFirstResource) {
		return onLoadFailed(e, model, target, isFirstResource);
	}

	@Override
	default boolean a(R resource, Object model, com.a.a.g.a.h<R> target, com.a.a.c.a_2 dataSource, boolean isFirstResource) {
		return onResourceReady(resource, model, target, DataSource.valueOf(dataSource.name()), isFirstResource);
	}
}
