/*
 * Robolectric tests with native graphics for the photo editor's filter stack. setUp writes one
 * noisy 64x48 image as both the large and small files of a project folder. One test parses each
 * saved filter name through FormatEditor and renders it through the app's image loader. The other
 * two write a project file listing the thirteen saved names and open PhotoEditorActivity on it.
 * Loads and saves are awaited by sleeping and idling the main looper up to a sixty-second
 * deadline, and results are compared pixel by pixel with a summed per-channel distance.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;
import obmevo.app.FormatEditor.EditState;

/**
 * The photo editor's filter stack: every saved filter name parses back to itself and changes the photo's pixels
 * when the editor's loader applies it; a saved project reopens with its stack and is saved with the filters applied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {
	private Context context;
	/**
	 * Project folder Editor/p1 under the app's files directory; setUp creates it and writes its
	 * image files before each test.
	 */
	private File project;

	/** One saved name per filter, as the editor writes them to a project. */
	private static List<String> savedNames() {
		// Names take the form Name or Name:params. Their order also fixes the order of the stack
		// rows that eachStackedFilterOpensItsOwnEditor clicks by index.
		return Arrays.asList("BlurFormat:5,1", "BrightnessFormat:3", "GrayscaleFormat", "SketchFormat", "ContrastFormat:20",
				"SepiaFormat:1", "PixelationFormat:10", "ToonFormat:5,10", "InvertFormat", "KuwaharaFormat:2",
				"MaskFormat:" + R.drawable.mask_heart, "RoundedCornersFormat:20,2", "ColorFormat:-65536");
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		project = new File(context.getFilesDir(), "Editor/p1");
		project.mkdirs();
		// a noisy gradient, so that blurring, pixelating and edge filters all have something to change
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// Seed 1 makes the noise the same on every run, so the thresholds below give the same
		// verdict each time.
		Random random = new Random(1);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				// Each channel stays in range: red reaches at most 63*3+63 = 252 and green at most
				// 47*4+63 = 251.
				photo.setPixel(x, y, Color.rgb(x * 3 + random.nextInt(64), y * 4 + random.nextInt(64), random.nextInt(256)));
			}
		}
		// Both p1.L and p1.S get the same PNG bytes; the file names carry no extension.
		for (String name : new String[] {"p1.L", "p1.S"}) {
			try (OutputStream out = new FileOutputStream(new File(project, name))) {
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void eachFilterRoundTripsItsNameAndChangesThePhoto() throws Exception {
		// The unfiltered render of the large file is the reference that each filtered render is
		// compared against.
		File large = new File(new ProjectFolder(project.getPath()).getLargePath());
		int[] original = pixels(load(GlideHelper.getRequestManager(context).asBitmap().load(large)));
		List<String> names = new ArrayList<>(savedNames());
		// A second mask drawable is checked as well, beyond the names a project stores.
		names.add("MaskFormat:" + R.drawable.mask_starfish);
		for (String name : names) {
			EditState state = FormatEditor.parse(name);
			// getName must return the exact input string, parameters included, because that string
			// is what the project file's photoIds hold.
			assertEquals(name, state.getName());
			Bitmap filtered = load(GlideHelper.getRequestManager(context).asBitmap().load(large)
					.apply(PhotoRequestOptions.bitmapTransform(state.getPreview())));
			// More than a tenth of the pixels must differ clearly: 64x48 = 3072 pixels, so at
			// least 308 must change.
			assertTrue(name, differing(original, pixels(filtered)) > original.length / 10);
		}
	}

	@Test
	public void savedStackIsRestoredAndTheSavedPhotoIsFiltered() throws Exception {
		PhotoEditorActivity activity = openSavedProject();
		LinearLayout stack = activity.findViewById(R.id.stack_list);
		// One stack row per saved name, thirteen in all.
		assertEquals(savedNames().size(), stack.getChildCount());
		ImageView photo = activity.findViewById(R.id.view_photo);
		// Waits until the view holds a BitmapDrawable, which is how the test knows the filtered
		// preview has been set.
		for (long end = System.currentTimeMillis() + 60000; !(photo.getDrawable() instanceof BitmapDrawable)
				&& System.currentTimeMillis() < end; ) {
			idle();
		}
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);

		// The JPEG path is taken before leaving, because the back press is what writes the file
		// checked below.
		File saved = new File(new ProjectFolder(project.getPath()).getJpgPath());
		activity.onBackPressed();
		for (long end = System.currentTimeMillis() + 60000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
			idle();
		}
		assertTrue(saved.isFile());
		// the saved photo is the filtered preview, not the photo as it was
		int[] original = pixels(decode(new File(project, "p1.L")));
		int[] preview = pixels(((BitmapDrawable) photo.getDrawable()).getBitmap());
		int[] jpeg = pixels(decode(saved));
		// The saved JPEG must be at least four times closer to the preview than to the unfiltered
		// large file, a margin wide enough to absorb JPEG loss.
		assertTrue(distance(jpeg, preview) * 4 < distance(jpeg, original));
	}

	@Test
	public void eachStackedFilterOpensItsOwnEditor() throws Exception {
		int[] names = {R.string.edit_image_format_blur, R.string.edit_image_format_brightness,
				R.string.edit_image_format_grayscale, R.string.edit_image_format_sketch, R.string.edit_image_format_contrast,
				R.string.edit_image_format_sepia, R.string.edit_image_format_pixelation, R.string.edit_image_format_toon,
				R.string.edit_image_format_invert, R.string.edit_image_format_kuwahara, R.string.edit_image_format_mask,
				R.string.edit_image_format_rounded_corners, R.string.edit_image_format_color};
		// Expected parameter row counts, in the same order as names and savedNames. For example,
		// Blur shows two rows for its two saved values 5,1, while Color shows five rows for a
		// single saved value.
		int[] rows = {2, 1, 0, 0, 1, 1, 1, 2, 0, 1, 1, 2, 5};
		PhotoEditorActivity activity = openSavedProject();
		LinearLayout stack = activity.findViewById(R.id.stack_list);
		LinearLayout params = activity.findViewById(R.id.params_list);
		for (int i = 0; i < names.length; i++) {
			stack.getChildAt(i).performClick();
			assertEquals(activity.getString(names[i]), ((TextView) activity.findViewById(R.id.format_name)).getText().toString());
			assertEquals(activity.getString(names[i]), rows[i], params.getChildCount());
			// Cancelling returns the screen to the stack before the next row is clicked.
			activity.findViewById(R.id.image_cancel).performClick();
		}
	}

	private PhotoEditorActivity openSavedProject() throws Exception {
		StringBuilder names = new StringBuilder();
		for (String name : savedNames()) {
			// Builds the inside of a JSON string array, with each name quoted and commas only
			// between names. No escaping is done, which holds because none of the names contains a
			// quote or a backslash.
			names.append(names.length() == 0 ? "" : ",").append('"').append(name).append('"');
		}
		// The saved names go in as photoIds, next to the 64x48 size of the images written in
		// setUp.
		Files.write(new File(project, "p1.prj").toPath(), ("{\"ObjectId\":\"1\",\"photoIds\":[" + names
				+ "],\"dimensions\":{\"width\":64,\"height\":48}}").getBytes("UTF-8"));
		Intent intent = new Intent(context, PhotoEditorActivity.class).putExtra("Project_Fullpath", project.getPath());
		return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
	}

	/**
	 * Loads the request into a SimpleTarget and pumps the main looper until the bitmap arrives,
	 * since delivery to the target runs on the main thread. Exactly one result must arrive within
	 * sixty seconds.
	 */
	private static Bitmap load(ImageRequestBuilder<Bitmap> request) throws InterruptedException {
		final List<Bitmap> result = new ArrayList<>();
		request.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				result.add(resource);
			}
		});
		for (long end = System.currentTimeMillis() + 60000; result.isEmpty() && System.currentTimeMillis() < end; ) {
			idle();
		}
		assertEquals(1, result.size());
		return result.get(0);
	}

	private static Bitmap decode(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			// decodeStream returns null for data it cannot decode, and pixels then fails on its
			// assertNotNull.
			return BitmapFactory.decodeStream(in);
		}
	}

	private static void idle() throws InterruptedException {
		// The short sleep gives background decode threads time before queued main-thread tasks are
		// run.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int[] pixels(Bitmap bitmap) {
		assertNotNull(bitmap);
		// Pixels are row-major ARGB ints with a stride equal to the width.
		int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return px;
	}

	/** How many pixels differ clearly. */
	private static int differing(int[] a, int[] b) {
		int n = 0;
		for (int i = 0; i < a.length; i++) {
			// A pixel counts when its four channel differences sum to more than 24. For example,
			// red off by 20 and blue off by 5 gives 25, which counts.
			n += distance(new int[] {a[i]}, new int[] {b[i]}) > 24 ? 1 : 0;
		}
		return n;
	}

	/** Sum of the channel differences of all pixels. */
	private static long distance(int[] a, int[] b) {
		assertEquals(a.length, b.length);
		long d = 0;
		for (int i = 0; i < a.length; i++) {
			// Shifts 0, 8, 16 and 24 pick blue, green, red and alpha; >>> keeps the alpha byte
			// unsigned.
			for (int shift = 0; shift < 32; shift += 8) {
				d += Math.abs((a[i] >>> shift & 255) - (b[i] >>> shift & 255));
			}
		}
		return d;
	}
}
