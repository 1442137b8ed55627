// Stand-in for Glide's Transformation under its shrunk name (com.a.a.c.n); the same type as the real-named one.
package com.a.a.c;

public interface n<T> extends com.bumptech.glide.load.Transformation<T> {
}
