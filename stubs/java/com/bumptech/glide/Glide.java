// Stand-in for Glide: loads a URL, file path, File or Uri off the main thread, keeps downloads
// as files in the cache folder, decodes sampled to the target size, applies the transformation and hands the result to
// the listener and target on the main thread. Decoded bitmaps are kept in a memory cache keyed by model, signature,
// transformation and size.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import cmsp.sdk.util.Size;
import cmsp.sdk.util2.BitmapUtils;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.HashUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
	private static Glide instance;
	private final Context context;
	private final RequestManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService pool = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "image-loader");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Sized at an eighth of the heap, counted in bitmap bytes, not by Glide's screen-based memory
	 * size calculation.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The latest request of each ImageView; results of older ones are dropped. */
	private final Map<Object, Object> latest = new WeakHashMap<>();

	private Glide(Context context) {
		this.context = context;
		AppGlideModule module;
		try {
			module = (AppGlideModule) Class.forName("com.bumptech.glide.GeneratedAppGlideModuleImpl").newInstance();
		} catch (Exception ex) {
			module = new AppGlideModule() {};
		}
		manager = module.newRequestManager(this, context);
	}

	/** Null when the app has no cache folder. */
	public static File getPhotoCacheDir(Context context) {
		File cache = context.getCacheDir();
		if (cache == null) {
			return null;
		}
		File dir = new File(cache, "image_manager_disk_cache");
		return dir.mkdirs() || dir.isDirectory() ? dir : null;
	}

	/** One loader per application */
	public static synchronized Glide get(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new Glide(app);
		}
		return instance;
	}

	public static RequestManager with(Context context) {
		return get(context).manager;
	}

	/**
	 * Unlike Glide, which ties these requests to the activity's lifecycle to pause and clear them,
	 * this goes to the application-wide manager, so loads outlive the activity.
	 */
	public static RequestManager with(android.support.v4.app.FragmentActivity activity) {
		return with((Context) activity);
	}

	/**
	 * Glide requires a background thread here and throws on the main one; this stub runs on any
	 * thread without that check.
	 */
	public void clearDiskCache() {
		File dir = getPhotoCacheDir(context);
		if (dir != null) {
			FileUtils.clearDirectory(dir.getPath());
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	<T> void start(RequestBuilder<T> request, final Target<T> target, final Object view, int width, int height) {
		final RequestOptions o = request.requestOptions;
		final Object model = request.model;
		final RequestListener<T> listener = request.listener;
		final Class<T> type = request.resourceClass;
		if (o.width != 0 && o.height != 0) {
			width = o.width;
			height = o.height;
		}
		if (o.multiplier != 1f && width > 0 && height > 0) {
			width = Math.round(width * o.multiplier);
			height = Math.round(height * o.multiplier);
		}
		final int w = width, hgt = height;
		final String signature = o.signature == null ? "" : o.signature.key();
		final String key = model + "|" + signature + "|" + (o.transformation == null ? "" : o.transformation.key())
				+ "|" + w + "x" + hgt + "|" + type.getName();
		final Object token = new Object();
		if (view != null) {
			// Glide clears the view's earlier request; here the older load keeps running and only
			// its result is dropped by the token check when it comes back.
			latest.put(view, token);
		}
		target.onLoadStarted(o.placeholderId != 0 ? context.getDrawable(o.placeholderId) : null);
		Bitmap cached = type == File.class || o.skipMemoryCache ? null : memory.get(key);
		if (cached != null) {
			deliver(target, listener, model, resource(type, cached), DataSource.MEMORY_CACHE);
			return;
		}
		pool.execute(() -> {
			Object result = null;
			DataSource[] source = {DataSource.LOCAL};
			Throwable error = null;
			try {
				File file = source(model, signature, o.onlyRetrieveFromCache, source);
				if (type == File.class) {
					result = file;
				} else {
					Bitmap bitmap = decode(file, w, hgt);
					if (o.transformation != null) {
						bitmap = o.transformation.transform(context, bitmap,
								w > 0 ? w : bitmap.getWidth(), hgt > 0 ? hgt : bitmap.getHeight());
					}
					if (!o.skipMemoryCache) {
						memory.put(key, bitmap);
					}
					result = resource(type, bitmap);
				}
			} catch (Exception | OutOfMemoryError ex) {
				error = ex;
			}
			final Object done = result;
			final Throwable cause = error;
			main.post(() -> {
				if (view != null && latest.get(view) != token) {
					return;
				}
				if (cause == null) {
					deliver(target, listener, model, done, source[0]);
				} else if (listener == null || !listener.onLoadFailed(new GlideException("Failed to load " + model, cause), model, target, true)) {
					target.onLoadFailed(o.errorId != 0 ? context.getDrawable(o.errorId) : null);
				}
			});
		});
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void deliver(Target target, RequestListener listener, Object model, Object resource, DataSource source) {
		if (listener == null || !listener.onResourceReady(resource, model, target, source, true)) {
			target.onResourceReady(resource, null);
		}
	}

	private Object resource(Class<?> type, Bitmap bitmap) {
		return type.isInstance(bitmap) ? bitmap : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** The file holding the model's bytes: a local file as it is, anything else copied once into the cache folder. */
	private File source(Object model, String signature, boolean onlyCache, DataSource[] source) throws IOException {
		if (model == null) {
			throw new IOException("No model");
		}
		if (model instanceof File) {
			return (File) model;
		}
		String text = model.toString();
		Uri uri = model instanceof Uri ? (Uri) model : Uri.parse(text);
		String scheme = uri.getScheme();
		if (scheme == null) {
			return new File(text);
		}
		if ("file".equals(scheme)) {
			return new File(uri.getPath());
		}
		File dir = getPhotoCacheDir(context);
		if (dir == null) {
			throw new IOException("No cache folder");
		}
		File file = new File(dir, HashUtils.hash(text + "|" + signature, "SHA-1"));
		if (file.isFile()) {
			source[0] = DataSource.DATA_DISK_CACHE;
			return file;
		}
		if (onlyCache) {
			throw new IOException("Not in the cache: " + text);
		}
		InputStream in;
		if (scheme.startsWith("http")) {
			HttpURLConnection c = (HttpURLConnection) new URL(text).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (c.getResponseCode() >= 400) {
				throw new IOException("HTTP " + c.getResponseCode() + " for " + text);
			}
			in = c.getInputStream();
			source[0] = DataSource.REMOTE;
		} else {
			in = context.getContentResolver().openInputStream(uri);
		}
		File tmp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
		try (InputStream input = in; OutputStream out = new FileOutputStream(tmp)) {
			byte[] buffer = new byte[16384];
			for (int n; (n = input.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("Cannot write " + file);
		}
		return file;
	}

	/** Decodes with the largest power-of-two sampling that keeps both sides at least the target size. */
	private static Bitmap decode(File file, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(file, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Cannot decode " + file);
		}
		options.inJustDecodeBounds = false;
		// Glide's default downsampling also scales by density to reach the target size; this stub
		// samples by powers of two only.
		options.inSampleSize = width > 0 && height > 0 ? BitmapUtils.calculateInSampleSize(
				new Size(options.outWidth, options.outHeight), new Size(width, height)) : 1;
		Bitmap bitmap = decode(file, options);
		if (bitmap == null) {
			throw new IOException("Cannot decode " + file);
		}
		return bitmap;
	}

	private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}
}
