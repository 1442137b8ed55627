// Stand-in for Glide's RequestBuilder (shrunk name com.a.a.k): collects the model, options and listener of one request
// and starts it into an ImageView or a target.
package com.a.a;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.g.a.f;
import com.a.a.g.a.h;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class k<T> implements Cloneable {
	/** requestOptions */
	protected com.a.a.g.e b;
	final e_2 glide;
	final l manager;
	final Class<T> resourceClass;
	Object model;
	com.a.a.g.d<T> listener;

	protected k(e_2 glide, l manager, Class<T> resourceClass, Context context) {
		this.glide = glide;
		this.manager = manager;
		this.resourceClass = resourceClass;
		b = manager.defaults;
	}

	/** getMutableOptions */
	protected com.a.a.g.e e() {
		return b == manager.defaults ? b.p() : b;
	}

	/** apply */
	public k<T> b(com.a.a.g.e options) {
		b = e().b(options);
		return this;
	}

	/** listener */
	public k<T> b(com.a.a.g.d<T> requestListener) {
		listener = requestListener;
		return this;
	}

	/** load */
	public k<T> b(Object model) {
		this.model = model;
		return this;
	}

	public k<T> b(String url) {
		model = url;
		return this;
	}

	public k<T> b(File file) {
		model = file;
		return this;
	}

	/** clone */
	@SuppressWarnings("unchecked")
	public k<T> d() {
		try {
			k<T> copy = (k<T>) super.clone();
			if (b != manager.defaults) {
				copy.b = b.p();
			}
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Loads into the view at the options' size, else the view's size, else its layout size, else the screen's. */
	public h<T> into(final ImageView view) {
		int w = view.getWidth(), h = view.getHeight();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if ((w <= 0 || h <= 0) && lp != null) {
			w = lp.width;
			h = lp.height;
		}
		if (w <= 0 || h <= 0) {
			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		h<T> target = new h<T>() {
			@Override
			public void onLoadStarted(android.graphics.drawable.Drawable placeholder) {
				view.setImageDrawable(placeholder);
			}

			@Override
			public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
				view.setImageDrawable(errorDrawable);
			}

			@Override
			public void a(T resource, com.a.a.g.b.b_2<? super T> transition) {
				if (resource instanceof android.graphics.Bitmap) {
					view.setImageBitmap((android.graphics.Bitmap) resource);
				} else if (resource instanceof android.graphics.drawable.Drawable) {
					view.setImageDrawable((android.graphics.drawable.Drawable) resource);
				}
			}
		};
		glide.start(this, target, view, w, h);
		return target;
	}

	/** Loads into the target at the options' size, else the target's own (the resource's size by default). */
	public <Y extends h<T>> Y into(Y target) {
		int[] size = target instanceof f ? ((f<?>) target).targetSize() : new int[] {Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL};
		glide.start(this, target, null, size[0], size[1]);
		return target;
	}
}
