// Stand-in for Glide's RequestManager (shrunk name com.a.a.l): starts request builders for a resource class, with the
// manager's default options.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public class l {
	protected final e_2 a;
	protected final Context b;
	com.a.a.g.e defaults;

	public l(e_2 glide, com.a.a.d.h lifecycle, com.a.a.d.m treeNode, Context context) {
		a = glide;
		b = context;
		a(new com.a.a.g.e());
	}

	/** setRequestOptions */
	protected void a(com.a.a.g.e options) {
		defaults = options.p();
	}

	/** as(Class) */
	public <R> k<R> b(Class<R> resourceClass) {
		return new k<>(a, this, resourceClass, b);
	}

	/** load(Object): a drawable request */
	public k<Drawable> b(Object model) {
		return e().b(model);
	}

	/** asFile: the downloaded (or local) file itself */
	public k<File> d() {
		return b(File.class).b(new com.a.a.g.e().c(true));
	}

	/** asDrawable */
	public k<Drawable> e() {
		return b(Drawable.class);
	}

	/** asBitmap */
	public k<Bitmap> f() {
		return b(Bitmap.class);
	}
}
