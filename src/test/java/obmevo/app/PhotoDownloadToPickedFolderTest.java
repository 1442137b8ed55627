/*
 * Robolectric tests of photo downloading. The first runs a DownloadTask on a local file URL and
 * checks that it finishes without calling its success listener. The second seeds the settings and
 * the photo DAO with three local photos and drives MainActivity to download all of them. It
 * completes the folder-picker round trip by hand, waits for PhotoDownloadManager to go idle, then
 * compares file sizes. Each wait loop stops at a sixty-second deadline and is followed by
 * assertions, so a stall fails the test instead of hanging it.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cmsp.obmevo.controller.PhotoDownloadManager;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.Photo;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.download.DownloadTask;
import cmsp.sdk.util.BiCallback;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Downloading the selected photos (PhotoListFragment's download button): the folder picker opens at
 * the list's folder, a new folder made there is picked, and the photos are written into it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoDownloadToPickedFolderTest {

	/**
	 * Advances the paused main looper's clock by 500 ms and runs every task posted or delayed up
	 * to then, so AsyncTask callbacks and view updates are delivered.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void aFailedDownloadWithOnlyASuccessListenerEndsQuietly() throws Exception {
		final List<Object> done = new ArrayList<Object>();
		// The test expects this source to fail. Only a success listener is attached, and the empty
		// list afterwards shows that a failed download finishes without calling it.
		DownloadTask task = new DownloadTask(new File("stubs/data/images/missing.jpg").toURI().toString(),
				"target/download-test/missing.jpg").setSuccessListener(new BiCallback<DownloadTask, Object>() {
					@Override
					public void onResult(DownloadTask t, Object path) {
						done.add(path);
					}
				});
		task.execute();
		// Polls until the task reports FINISHED or sixty seconds pass; the status assertion below
		// turns a timeout into a failure.
		for (long end = System.currentTimeMillis() + 60000; task.getStatus() != AsyncTask.Status.FINISHED
				&& System.currentTimeMillis() < end; )
			idle();
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		assertTrue(done.isEmpty());
	}

	@Test
	public void selectedPhotosAreWrittenToThePickedFolder() throws Exception {
		// The login id, profile and saved photo rows must exist before MainActivity is built,
		// since the list it shows is read from them.
		AppSettings.getInstance().setLoginFacebookId("100000000000000");
		AppSettings.getInstance().setProfile(new User(new JSONObject(
				"{\"id\":\"100000000000000\",\"name\":\"Alex Sample\",\"gender\":\"male\"}")));
		ErrorReporter.getInstance().migrateDatabase(false);
		List<Photo> photos = new ArrayList<Photo>();
		// Three photos with ids ending 1 to 3, each holding one image whose source is the local
		// file photoN.jpg. The downloaded copy is named after the photo id, so photo2.jpg is
		// expected as 300000000000002.jpg.
		for (int i = 1; i <= 3; i++) {
			String image = new File("stubs/data/images/photo" + i + ".jpg").toURI().toString();
			photos.add(new Photo(new JSONObject("{\"id\":\"30000000000000" + i + "\",\"name\":\"p" + i
					+ "\",\"album\":{\"id\":\"200000000000001\"},\"from\":{\"id\":\"100000000000000\"},"
					+ "\"created_time\":\"2017-06-0" + i + "T12:00:00+0000\",\"images\":[{\"source\":\"" + image
					+ "\",\"width\":64,\"height\":48}]}")));
		}
		ErrorReporter.getInstance().getDatabase().photoDao().saveAll(photos);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

		// My Photos, every photo selected, then download
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		((ListView) main.findViewById(R.id.main_menu_list)).performItemClick(null, 1, 1);
		idle();
		main.findViewById(R.id.photo_title_button_select_photo).performClick();
		main.findViewById(R.id.photo_title_button_select_all_photo).performClick();
		main.findViewById(R.id.photo_title_button_start_download).performClick();
		idle();
		// The download button starts the picker for a result. The captured request supplies the
		// intent that builds the picker and the key for routing its result back.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FilePickerActivity.class.getName(), request.intent.getComponent().getClassName());

		// in the picker: a new folder, named for this run, is made and chosen
		String folderName = "Saved" + System.currentTimeMillis();
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
		// START_PATH is the folder the picker opens at; the expected output folder is rebuilt
		// under it.
		File start = new File(request.intent.getStringExtra("nononsense.intent.START_PATH"));
		button(picker, "New folder").performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's layout is searched for its first EditText, since no id is used to reach the
		// field.
		editText(name.getWindow().getDecorView()).setText(folderName);
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// OK is found through the platform's string resource, so the lookup follows the test
		// locale.
		button(picker, picker.getString(android.R.string.ok)).performClick();
		assertTrue(picker.isFinishing());
		File folder = new File(start, folderName);

		// Hands the picker's result intent to MainActivity as if the picker had returned, which
		// starts the downloads.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Sleeping between idles gives download threads time to run while the main looper delivers
		// their callbacks.
		for (long end = System.currentTimeMillis() + 60000; !PhotoDownloadManager.getInstance().isIdle()
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			idle();
		}
		for (int i = 1; i <= 3; i++) {
			File saved = new File(folder, "30000000000000" + i + ".jpg");
			assertEquals(new File("stubs/data/images/photo" + i + ".jpg").length(), saved.length());
		}
	}

	/**
	 * Returns the first view in the window whose text contains the given text, ignoring case. It
	 * throws IndexOutOfBoundsException if none matches and ClassCastException if that view is not
	 * a Button.
	 */
	private static Button button(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) views.get(0);
	}

	/**
	 * Depth-first search that checks a group's children in index order and returns the first
	 * EditText found, or null if the tree has none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
