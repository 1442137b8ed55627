// Stand-in for Glide's Lifecycle: the lifecycle a request manager follows (the application's here).
package com.bumptech.glide.manager;

public interface Lifecycle {
}
