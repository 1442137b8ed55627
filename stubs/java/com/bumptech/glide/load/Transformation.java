// Stand-in for Glide's Transformation (real name): turns a decoded resource into a changed one of the requested size.
package com.bumptech.glide.load;

import android.content.Context;

public interface Transformation<T> extends com.a.a.c.h {
	T transform(Context context, T resource, int outWidth, int outHeight);
}
