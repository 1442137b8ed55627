// Stand-in for Glide's Key: a value that takes part in a request's cache key.
package com.bumptech.glide.load;

public interface Key {
	/** The text this key adds to a cache key. */
	String key();
}
