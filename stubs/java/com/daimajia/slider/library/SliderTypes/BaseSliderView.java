// Stand-in for AndroidImageSlider's BaseSliderView (com.daimajia.slider.library.SliderTypes): one
// slide of a SliderLayout. image(url) names its picture (an http(s) URL, a content/file Uri or a file
// path); the picture is loaded off the main thread into the slide's view each time the slider puts
// the view on show with a new name.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cmsp.sdk.util.Size;
import cmsp.sdk.util2.BitmapUtils;
import cmsp.sdk.util2.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class BaseSliderView {
	public enum ScaleType {
		/** Fills the slide, cropping what is over at the sides or top and bottom. */
		FitCenterCrop
	}

	private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "slider-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	protected final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String url;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView image(String url) {
		this.url = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		return this;
	}

	/** The slide's view; the slider calls this each time it puts the slide on show. */
	public abstract View getView();

	/** Loads the named picture into target unless target already holds it. */
	protected void bindImage(final ImageView target) {
		final String name = url;
		if (name == null || name.equals(target.getTag())) {
			return;
		}
		target.setTag(name);
		target.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final int side = Math.max(mContext.getResources().getDisplayMetrics().widthPixels,
				mContext.getResources().getDisplayMetrics().heightPixels);
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(name, side);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (name.equals(target.getTag())) {
							target.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String name, int side) {
		try {
			InputStream in = name.startsWith("http://") || name.startsWith("https://") ? new URL(name).openStream()
					: mContext.getContentResolver().openInputStream(name.startsWith("/") ? Uri.fromFile(new File(name)) : Uri.parse(name));
			byte[] data;
			try {
				data = StreamUtils.readAllBytes(in);
			} finally {
				in.close();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = BitmapUtils.calculateInSampleSize(new Size(options.outWidth, options.outHeight),
					new Size(side, side));
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.w(BaseSliderView.class.getSimpleName(), "Cannot load " + name, e);
			return null;
		}
	}
}
