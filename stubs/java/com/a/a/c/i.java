// Stand-in for Glide's MultiTransformation (shrunk name com.a.a.c.i): applies its transformations in order.
package com.a.a.c;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class i<T> implements n<T> {
	private final List<Transformation<T>> list;

	@SafeVarargs
	public i(Transformation<T>... transformations) {
		this(Arrays.asList(transformations));
	}

	public i(Collection<? extends Transformation<T>> transformations) {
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
