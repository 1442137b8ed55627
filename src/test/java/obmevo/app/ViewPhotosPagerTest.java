package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.Photo;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.widget.ImagePager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The photo viewer's pager (ImagePager on the support ViewPager stand-in) moves to the next photo
 * when the user flings it, and turns the photo with two fingers after a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPhotosPagerTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void flingMovesToTheNextPhotoAndTwoFingersRotateIt() throws Exception {
		AppSettings.getInstance().setLoginFacebookId("100000000000000");
		ErrorReporter.getInstance().migrateDatabase(false);
		List<Photo> photos = new ArrayList<Photo>();
		for (int i = 1; i <= 3; i++) {
			String image = new File("stubs/data/images/photo" + i + ".jpg").toURI().toString();
			photos.add(new Photo(new JSONObject("{\"id\":\"30000000000000" + i + "\",\"name\":\"p" + i
					+ "\",\"album\":{\"id\":\"200000000000001\"},\"from\":{\"id\":\"100000000000000\"},"
					+ "\"created_time\":\"2017-06-0" + i + "T12:00:00+0000\",\"images\":[{\"source\":\"" + image
					+ "\",\"width\":64,\"height\":48}]}")));
		}
		ErrorReporter.getInstance().getDatabase().photoDao().saveAll(photos);
		// as the photo grid does before it opens the viewer: the middle photo of the three
		AppSettings.getInstance().getMyPhotoSort().setLastSelectedId("300000000000002");

		Intent intent = new Intent().putExtra("Type", "My_Photo");
		ViewPhotosActivity activity = Robolectric.buildActivity(ViewPhotosActivity.class, intent).setup().get();
		idle();
		ImagePager pager = (ImagePager) activity.findViewById(R.id.view_photo_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(pager.getCurrentView());

		// a quick swipe from right to left
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, y, 0));
		idle();

		assertEquals(2, pager.getCurrentItem());
		assertEquals(Integer.valueOf(2), pager.getCurrentView().getTag());
		// scrolled so that this page fills the pager
		assertEquals(pager.getScrollX(), pager.getCurrentView().getLeft());
		// the pages' decoded images leave no file open, once the loads still under way end
		File images = new File("stubs/data/images").getCanonicalFile();
		for (long end = System.currentTimeMillis() + 60000; opens(images) && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		assertFalse(opens(images));

		// a long press arms rotate mode; the second finger then turns through vertical
		t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90));
		pager.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 110));
		assertEquals(-11f, pager.getCurrentView().getMatrixRotation(), 0f);
	}

	/** Whether this process holds a file under the folder open. */
	private static boolean opens(File folder) throws Exception {
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().getPath().startsWith(folder.getPath()))
				return true;
		}
		return false;
	}

	/** Finger 0 rests at (100, 100); finger 1 is at (x1, 200). */
	private static MotionEvent twoFingers(long down, int action, float x1) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = x1;
		coords[1].y = 200;
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
