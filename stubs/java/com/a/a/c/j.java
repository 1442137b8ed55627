// Stand-in for Glide's Option (shrunk name com.a.a.c.j): a named request option.
package com.a.a.c;

public final class j<T> {
}
