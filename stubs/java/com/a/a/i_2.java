// Stand-in for Glide's Priority (shrunk name com.a.a.i_2): a request's priority; the loader keeps it but runs loads in order.
package com.a.a;

public enum i_2 {
}
