// Stand-in for Glide's RequestManagerTreeNode: the request managers below this one (none here).
package com.bumptech.glide.manager;

public interface RequestManagerTreeNode {
}
