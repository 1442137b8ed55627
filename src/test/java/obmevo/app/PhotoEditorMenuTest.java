/*
 * Robolectric tests with native graphics for the photo editor's overflow menu. setUp writes a
 * random-noise 64x48 image as a project's large and small files. Each test then calls open, which
 * writes a project file with its own filter list and starts PhotoEditorActivity, and picks menu
 * items through the latest PopupMenu. The layers test re-edits and removes stack entries and reads
 * the metadata back through ProjectFolder after each change. The share and about tests poll for
 * the started chooser or the shown dialog, and the last test leaves with an empty list and checks
 * that the project files are gone.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ProjectFolder;

import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo editor's overflow menu (layers, share, about) and its save on exit with nothing applied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorMenuTest {
	private Context context;
	private File project;
	/**
	 * Resolves the project's metadata, large-image and JPEG paths for the assertions.
	 */
	private ProjectFolder folder;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		project = new File(context.getFilesDir(), "Editor/p1");
		project.mkdirs();
		folder = new ProjectFolder(project.getPath());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// noisy, so that the saved JPEG is more than a kilobyte
		Random random = new Random(1);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				// Seed 1 makes the image, and so the size of the saved JPEG, the same on every
				// run.
				photo.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			}
		}
		for (String name : new String[] {"p1.L", "p1.S"}) {
			try (OutputStream out = new FileOutputStream(new File(project, name))) {
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void layersPanelReEditsAndRemovesAppliedFilters() throws Exception {
		PhotoEditorActivity activity = open("\"BrightnessFormat:0\",\"InvertFormat\"");
		menu(activity, R.id.edit_photo_layers);
		View panel = activity.findViewById(R.id.stack_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tool_bar).getVisibility());

		// Back leaves a layer's editor and returns to the panel
		LinearLayout stack = activity.findViewById(R.id.stack_list);
		View editor = activity.findViewById(R.id.format_layout);
		stack.getChildAt(0).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, editor.getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, editor.getVisibility());
		assertEquals(View.VISIBLE, panel.getVisibility());

		// re-edit the brightness layer: the slider to its end, then accept
		stack.getChildAt(0).performClick();
		// The seek bar is the first child of the first parameter row.
		IndicatorSeekBar bar = (IndicatorSeekBar) ((LinearLayout) ((LinearLayout) activity.findViewById(R.id.params_list))
				.getChildAt(0)).getChildAt(0);
		// Touch positions are computed from the bar's width, so layout must run first.
		for (int i = 0; i < 100 && bar.getWidth() == 0; i++) {
			idle();
		}
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		// Moving to one pixel inside the right edge takes brightness to the value the metadata
		// then records as 10.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
		activity.findViewById(R.id.image_accept).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Accepting writes the stack straight to the project file, and the edited layer keeps its
		// first position.
		assertEquals(Arrays.asList("BrightnessFormat:10", "InvertFormat"), folder.readMetadata().getPhotoIds());

		// remove the invert layer, then the last one, which closes the panel
		removeButton(stack.getChildAt(1)).performClick();
		assertEquals(1, stack.getChildCount());
		assertEquals(Arrays.asList("BrightnessFormat:10"), folder.readMetadata().getPhotoIds());
		// Removing the last layer empties photoIds and also hides the overflow button.
		removeButton(stack.getChildAt(0)).performClick();
		assertEquals(0, folder.readMetadata().getPhotoIds().size());
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.menu_more).getVisibility());
	}

	@Test
	public void shareSavesTheEditedPhotoAndSendsIt() throws Exception {
		PhotoEditorActivity activity = open("\"InvertFormat\"");
		menu(activity, R.id.edit_photo_share);
		Intent chooser = null;
		// The chooser starts only after asynchronous work, so the next started activity is polled
		// until one appears.
		for (long end = System.currentTimeMillis() + 60000; chooser == null && System.currentTimeMillis() < end; ) {
			idle();
			chooser = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI's path must be the project JPEG itself, and the file must be non-empty.
		assertEquals(folder.getJpgPath(), stream.getPath());
		assertTrue(new File(stream.getPath()).length() > 0);
	}

	@Test
	public void aboutShowsThePhotoInformationAndCopiesItsPath() throws Exception {
		PhotoEditorActivity activity = open("\"InvertFormat\",\"GrayscaleFormat\"");
		menu(activity, R.id.edit_photo_about);
		AlertDialog dialog = null;
		for (long end = System.currentTimeMillis() + 60000; dialog == null && System.currentTimeMillis() < end; ) {
			idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue(dialog.isShowing());
		assertEquals("p1.jpg", text(dialog, R.id.edit_photo_filename));
		assertEquals(project.getPath(), text(dialog, R.id.edit_photo_path));
		// The filter count is shown as text: two names were written.
		assertEquals("2", text(dialog, R.id.edit_photo_filter));
		// 64x48 matches both the dimensions in the project file and the written image.
		assertEquals("64x48", text(dialog, R.id.edit_photo_resolution));
		long size = new File(folder.getJpgPath()).length();
		assertTrue(size > 1024);
		// Expected size text: kilobytes to two decimals, with trailing zeros and then a bare point
		// removed, followed by Kb. For example, 3.50 becomes 3.5Kb and 3.00 becomes 3Kb; Locale.US
		// keeps the point as the decimal mark.
		assertEquals(String.format(Locale.US, "%.2f", size / 1024.0).replaceAll("\\.?0+$", "") + "Kb", text(dialog, R.id.edit_photo_size));

		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		dialog.findViewById(R.id.edit_photo_copy_path).performClick();
		assertEquals(project.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(context.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.edit_photo_copy_fullname).performClick();
		assertEquals(folder.getJpgPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void leavingWithNothingAppliedDropsTheProject() throws Exception {
		// An empty photoIds array means no filter is applied.
		PhotoEditorActivity activity = open("");
		// the toolbar's own back button
		activity.findViewById(R.id.back).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// With nothing applied, leaving deletes the metadata and large image instead of saving,
		// and shows no toast.
		assertFalse(new File(folder.getMetadataPath()).exists());
		assertFalse(new File(folder.getLargePath()).exists());
		assertNull(ShadowToast.getLatestToast());
	}

	/**
	 * Writes p1.prj with names that are already quoted and comma-separated, builds the editor on
	 * the folder and runs one idle so startup tasks posted to the looper complete.
	 */
	private PhotoEditorActivity open(String names) throws Exception {
		Files.write(new File(project, "p1.prj").toPath(), ("{\"ObjectId\":\"1\",\"photoIds\":[" + names
				+ "],\"dimensions\":{\"width\":64,\"height\":48}}").getBytes("UTF-8"));
		Intent intent = new Intent(context, PhotoEditorActivity.class).putExtra("Project_Fullpath", project.getPath());
		PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the overflow menu and picks the item. */
	private static void menu(PhotoEditorActivity activity, int item) {
		// Robolectric records the shown popup as the latest one. performIdentifierAction returns
		// false when the item is missing, which fails the assertion.
		activity.findViewById(R.id.menu_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(popup.getMenu().performIdentifierAction(item, 0));
	}

	private static View removeButton(View thumbnail) {
		// Each stack thumbnail is a FrameLayout whose child at index 1 is its remove button; a
		// different child order would break this lookup.
		return ((FrameLayout) thumbnail).getChildAt(1);
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
