/*
 * A single Robolectric test with native graphics for a filter slider. It writes a flat grey 64x48
 * image as a project's large and small files with an empty filter list, opens PhotoEditorActivity
 * and taps the second preset. It then drags the first parameter row's seek bar with synthetic
 * touch events and waits on the preview's centre brightness. Next it accepts, reopens the same
 * preset, drags the other way, cancels and leaves, then reads the project file and the saved JPEG
 * to confirm that only the accepted value was kept.
 */
package obmevo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;

import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A filter's slider in the photo editor (FormatEditor's seek row on the IndicatorSeekBar stand-in):
 * dragging it re-renders the preview with the new value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorFilterSliderTest {

	@Test
	public void draggingTheBrightnessSliderBrightensThePreview() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File project = new File(context.getFilesDir(), "Editor/p1");
		project.mkdirs();
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// A flat colour lets the centre pixel stand for the whole image; its mean starts at
		// (90+100+110)/3 = 100.
		photo.eraseColor(Color.rgb(90, 100, 110));
		for (String name : new String[] {"p1.L", "p1.S"}) {
			try (OutputStream out = new FileOutputStream(new File(project, name))) {
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Files.write(new File(project, "p1.prj").toPath(),
				"{\"ObjectId\":\"1\",\"photoIds\":[],\"dimensions\":{\"width\":64,\"height\":48}}".getBytes("UTF-8"));
		Intent intent = new Intent(context, PhotoEditorActivity.class).putExtra("Project_Fullpath", project.getPath());
		PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();

		// the brightness preset (second in the toolbar) opens its editor at 0
		LinearLayout presets = activity.findViewById(R.id.list_format);
		// Presets appear asynchronously, so the test waits up to 300 idles, about three seconds of
		// sleep, for at least two of them.
		for (int i = 0; i < 300 && presets.getChildCount() < 2; i++) {
			idle();
		}
		presets.getChildAt(1).performClick();
		ImageView preview = activity.findViewById(R.id.view_photo);
		// brightness returns -1 until a bitmap is shown, so this waits for the first rendered
		// preview.
		for (long end = System.currentTimeMillis() + 60000; brightness(preview) < 0 && System.currentTimeMillis() < end; ) {
			idle();
		}
		float before = brightness(preview);

		drag(activity, true);
		for (long end = System.currentTimeMillis() + 60000; brightness(preview) <= before && System.currentTimeMillis() < end; ) {
			idle();
		}
		// The drag must raise mean brightness by more than 100, for example from about 100 to
		// above 200.
		assertTrue(brightness(preview) > before + 100);

		// accepted, then the same preset tapped again, dragged down and cancelled: the layer stays as accepted
		activity.findViewById(R.id.image_accept).performClick();
		presets.getChildAt(1).performClick();
		drag(activity, false);
		activity.findViewById(R.id.image_cancel).performClick();
		activity.onBackPressed();
		for (long end = System.currentTimeMillis() + 60000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
			idle();
		}
		String saved = new String(Files.readAllBytes(new File(project, "p1.prj").toPath()), "UTF-8");
		// The closing quote pins the value to exactly 10, so 100 or 10.5 would not match. This
		// also shows that the cancelled downward drag was not saved.
		assertTrue(saved, saved.contains("BrightnessFormat:10\""));
		Bitmap jpg = BitmapFactory.decodeFile(new ProjectFolder(project.getPath()).getJpgPath());
		// Red at the saved JPEG's centre above 190, up from 90, shows that the accepted brightness
		// was applied to the file.
		assertTrue(Color.red(jpg.getPixel(32, 24)) > 190);
	}

	/** Drags the open editor's slider from its middle to one end. */
	private static void drag(PhotoEditorActivity activity, boolean up) throws InterruptedException {
		LinearLayout params = activity.findViewById(R.id.params_list);
		// The seek bar is the first child of the first parameter row.
		IndicatorSeekBar bar = (IndicatorSeekBar) ((LinearLayout) params.getChildAt(0)).getChildAt(0);
		// Touch coordinates are derived from the bar's size, so the test waits up to 100 idles for
		// layout to give it a width.
		for (int i = 0; i < 100 && bar.getWidth() == 0; i++) {
			idle();
		}
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// The move ends one pixel inside the right edge or at the left edge; for a 200 px bar,
		// that is x = 199 or 0.
		float x = up ? bar.getWidth() - 1 : 0;
		// DOWN, MOVE and UP share down time t and are spaced 10 ms apart, and they are sent in
		// that order as one gesture.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Mean of red, green and blue at the centre pixel, or -1 while the view has no bitmap; the
	 * wait loops read -1 as not yet rendered.
	 */
	private static float brightness(ImageView preview) {
		if (!(preview.getDrawable() instanceof BitmapDrawable)) {
			return -1;
		}
		Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3f;
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
