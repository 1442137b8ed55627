// Stand-in for Glide's Priority: a request's priority; the loader keeps it but runs loads in order.
package com.bumptech.glide;

public enum Priority {
}
