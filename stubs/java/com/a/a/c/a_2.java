// Stand-in for Glide's DataSource (shrunk name com.a.a.c.a_2): where a loaded resource came from.
package com.a.a.c;

public enum a_2 { LOCAL, REMOTE, DATA_DISK_CACHE, MEMORY_CACHE }
