// Stand-in for Glide's SimpleTarget under its real name: the same target as com.a.a.g.a.f with the real callback name.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<Z> extends com.a.a.g.a.f<Z> {
	public SimpleTarget() {
	}

	public abstract void onResourceReady(Z resource, Transition<? super Z> transition);

	@Override
	public void a(Z resource, com.a.a.g.b.b_2<? super Z> transition) {
		onResourceReady(resource, transition);
	}
}
