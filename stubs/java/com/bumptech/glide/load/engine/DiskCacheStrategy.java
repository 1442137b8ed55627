// Stand-in for Glide's DiskCacheStrategy: whether downloads are kept in the disk cache.
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
}
