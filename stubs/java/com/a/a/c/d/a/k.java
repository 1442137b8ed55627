// Stand-in for Glide's DownsampleStrategy (shrunk name com.a.a.c.d.a.k): how a decode is sampled to the target size.
package com.a.a.c.d.a;

public enum k {
}
