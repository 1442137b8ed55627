// Stand-in for Glide's Lifecycle (shrunk name com.a.a.d.h): the lifecycle a request manager follows (the application's here).
package com.a.a.d;

public interface h {
}
