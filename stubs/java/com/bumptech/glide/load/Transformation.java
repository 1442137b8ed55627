// Stand-in for Glide's Transformation: turns a decoded resource into a changed one of the requested size.
package com.bumptech.glide.load;

import android.content.Context;

public interface Transformation<T> extends Key {
	T transform(Context context, T resource, int outWidth, int outHeight);
}
