// Stand-in for Glide's DiskCacheStrategy (shrunk name com.a.a.c.b.h): whether downloads are kept in the disk cache.
package com.a.a.c.b;

public enum h {
}
