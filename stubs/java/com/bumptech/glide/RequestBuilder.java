// Stand-in for Glide's RequestBuilder: collects the model, options and listener of one request
// and starts it into an ImageView or a target.
package com.bumptech.glide;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class RequestBuilder<T> implements Cloneable {
	protected RequestOptions requestOptions;
	final Glide glide;
	final RequestManager manager;
	final Class<T> resourceClass;
	Object model;
	RequestListener<T> listener;

	protected RequestBuilder(Glide glide, RequestManager manager, Class<T> resourceClass, Context context) {
		this.glide = glide;
		this.manager = manager;
		this.resourceClass = resourceClass;
		requestOptions = manager.defaults;
	}

	protected RequestOptions getMutableOptions() {
		return requestOptions == manager.defaults ? requestOptions.clone() : requestOptions;
	}

	public RequestBuilder<T> apply(RequestOptions options) {
		requestOptions = getMutableOptions().apply(options);
		return this;
	}

	public RequestBuilder<T> listener(RequestListener<T> requestListener) {
		listener = requestListener;
		return this;
	}

	public RequestBuilder<T> load(Object model) {
		this.model = model;
		return this;
	}

	public RequestBuilder<T> load(String url) {
		model = url;
		return this;
	}

	public RequestBuilder<T> load(File file) {
		model = file;
		return this;
	}

	@Override
	@SuppressWarnings("unchecked")
	public RequestBuilder<T> clone() {
		try {
			RequestBuilder<T> copy = (RequestBuilder<T>) super.clone();
			if (requestOptions != manager.defaults) {
				copy.requestOptions = requestOptions.clone();
			}
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Loads into the view at the options' size, else the view's size, else its layout size, else the screen's. */
	public Target<T> into(final ImageView view) {
		// Glide waits for layout to learn the size; this stub takes it at call time, so a view not
		// yet laid out loads at its layout size or the screen's.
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
		// Glide also picks a crop or fit transformation from the view's scale type when none is
		// set; this stub applies none.
		Target<T> target = new Target<T>() {
			@Override
			public void onLoadStarted(android.graphics.drawable.Drawable placeholder) {
				view.setImageDrawable(placeholder);
			}

			@Override
			public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
				view.setImageDrawable(errorDrawable);
			}

			@Override
			public void onResourceReady(T resource, Transition<? super T> transition) {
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
	public <Y extends Target<T>> Y into(Y target) {
		int[] size = target instanceof SimpleTarget ? ((SimpleTarget<?>) target).targetSize() : new int[] {Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL};
		glide.start(this, target, null, size[0], size[1]);
		return target;
	}
}
