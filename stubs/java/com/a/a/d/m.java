// Stand-in for Glide's RequestManagerTreeNode (shrunk name com.a.a.d.m): the request managers below this one (none here).
package com.a.a.d;

public interface m {
}
