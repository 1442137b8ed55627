// Stand-in for Glide's Key (shrunk name com.a.a.c.h): a value that takes part in a request's cache key.
package com.a.a.c;

public interface h {
	/** The text this key adds to a cache key. */
	String key();
}
