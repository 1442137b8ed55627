// Stand-in for Glide's ObjectKey: a signature that makes the cache key change with its value.
package com.bumptech.glide.signature;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
	private final Object object;

	public ObjectKey(Object object) {
		this.object = object;
	}

	@Override
	public String key() {
		return String.valueOf(object);
	}
}
