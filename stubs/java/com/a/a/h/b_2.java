// Stand-in for Glide's ObjectKey (shrunk name com.a.a.h.b_2): a signature that makes the cache key change with its value.
package com.a.a.h;

public final class b_2 implements com.a.a.c.h {
	private final Object object;

	public b_2(Object object) {
		this.object = object;
	}

	@Override
	public String key() {
		return String.valueOf(object);
	}
}
