// Stand-in for Glide's Option: a named request option.
package com.bumptech.glide.load;

public final class Option<T> {
}
