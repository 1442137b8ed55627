// Stand-in for Glide's Transition: the animation into a target; this loader shows results without one.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
