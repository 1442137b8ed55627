// Stand-in for Glide's DownsampleStrategy: how a decode is sampled to the target size.
package com.bumptech.glide.load.resource.bitmap;

public enum DownsampleStrategy {
}
