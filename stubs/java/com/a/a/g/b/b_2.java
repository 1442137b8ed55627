// Stand-in for Glide's Transition under its shrunk name (com.a.a.g.b.b_2).
package com.a.a.g.b;

public interface b_2<R> extends com.bumptech.glide.request.transition.Transition<R> {
}
