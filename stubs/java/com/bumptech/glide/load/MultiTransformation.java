// Stand-in for Glide's MultiTransformation: applies its transformations in order.
package com.bumptech.glide.load;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MultiTransformation<T> implements Transformation<T> {
	private final List<Transformation<T>> list;

	@SafeVarargs
	public MultiTransformation(Transformation<T>... transformations) {
		this(Arrays.asList(transformations));
	}

	/**
	 * Glide throws for an empty collection; this stub accepts it and returns resources unchanged.
	 */
	public MultiTransformation(Collection<? extends Transformation<T>> transformations) {
		list = new ArrayList<>(transformations);
	}

	@Override
	public T transform(Context context, T resource, int outWidth, int outHeight) {
		for (Transformation<T> t : list) {
			resource = t.transform(context, resource, outWidth, outHeight);
		}
		return resource;
	}

	@Override
	public String key() {
		StringBuilder key = new StringBuilder();
		for (Transformation<T> t : list) {
			key.append(t.key()).append(';');
		}
		return key.toString();
	}
}
