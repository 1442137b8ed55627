// Stand-in for Glide's GlideException under its shrunk name (com.a.a.c.b.o); the loader reports failures with it.
package com.a.a.c.b;

public class o extends com.bumptech.glide.load.engine.GlideException {
	public o(String message, Throwable cause) {
		super(message, cause);
	}
}
