/*
 * Checks that ErrorReporter.loadImage puts the wait drawable on a view at once and later replaces
 * it. A picture the server has becomes a bitmap cropped to the view's size, and a path it lacks
 * becomes the unknown drawable. Native graphics mode makes Robolectric really decode and scale the
 * bitmaps. GraphServer is started on its default port before each test and stopped after it. The
 * test then pumps the main looper until both views have left the wait state.
 */
package cmsp.obmevo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cmsp.obmevo.ii.R;
import stubserver.GraphServer;

/**
 * Pictures in the lists (album covers, photos, profile pictures) come over HTTP through ErrorReporter.loadImage:
 * the wait image while loading, the picture cropped to the view once downloaded, the unknown image when the
 * download fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErrorReporterImageTest {
	/**
	 * Must use the same port that startServer passes to GraphServer.start, or every download
	 * fails.
	 */
	private static final String BASE = "http://127.0.0.1:" + GraphServer.DEFAULT_PORT + "/img/";

	@Before
	public void startServer() throws Exception {
		// Started for each test so that stopServer can free the fixed port before the next test
		// starts.
		GraphServer.start(GraphServer.DEFAULT_PORT, new File("stubs/data/graph.json"));
	}

	@After
	public void stopServer() {
		GraphServer.stop();
	}

	@Test
	public void coverIsDownloadedAndAFailedDownloadShowsTheUnknownImage() throws Exception {
		ImageView cover = view();
		ImageView missing = view();
		ErrorReporter.getInstance().loadImage(BASE + "photo1.jpg", cover, "1");
		ErrorReporter.getInstance().loadImage(BASE + "no-such-photo.jpg", missing, "1");
		// Checked before the looper has run, so loadImage must set the wait drawable
		// synchronously.
		assertEquals(R.drawable.wait, shadowOf(cover.getDrawable()).getCreatedFromResId());

		// Polls for up to 60 seconds. The sleep gives the downloads time, and idle delivers the
		// results they post to the main thread. If the loop times out, the assertions below fail.
		for (long end = System.currentTimeMillis() + 60000; !(loaded(cover) && loaded(missing))
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cover.getDrawable() instanceof BitmapDrawable);
		// the 64x48 picture cropped to fill the 40x20 view
		assertEquals(40, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		assertEquals(20, ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight());
		// The failed download must leave a resource drawable, not an empty view.
		assertEquals(R.drawable.unknown, shadowOf(missing.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Both views get 40x20 layout params, which is the target size the cropped bitmap is checked
	 * against.
	 */
	private static ImageView view() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new android.view.ViewGroup.LayoutParams(40, 20));
		return view;
	}

	/**
	 * A view with no drawable counts as not loaded. Any drawable not made from the wait resource
	 * counts as loaded, so the unknown image ends the wait as well.
	 */
	private static boolean loaded(ImageView view) {
		Drawable d = view.getDrawable();
		return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.wait;
	}
}
