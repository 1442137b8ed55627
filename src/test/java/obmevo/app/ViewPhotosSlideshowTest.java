/*
 * Seeds the app's database with three photos of the logged-in user, selects the second and opens
 * ViewPhotosActivity on the My_Photo list under Robolectric. It then checks which photo the
 * position label shows as the test moves the main looper's clock forward. The play button opens a
 * settings dialog, and its positive button starts the slideshow. Everything the activity reads
 * comes from the AppSettings and ErrorReporter singletons, so they are filled before the activity
 * is built.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.Photo;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The viewer's slideshow (SliderController on the slider stand-in): started from the play button,
 * it moves to the next photo by itself after the set delay, wraps after the last photo, and stops
 * on pause.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPhotosSlideshowTest {

	/**
	 * Runs the main-looper tasks that fall due within the next millis milliseconds, so the
	 * slideshow's delayed steps fire; idle(0) runs only what is already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void slideshowMovesOnByItself() throws Exception {
		// This login id equals each photo's from.id below.
		AppSettings.getInstance().setLoginFacebookId("100000000000000");
		ErrorReporter.getInstance().migrateDatabase(false);
		List<Photo> photos = new ArrayList<Photo>();
		for (int i = 1; i <= 3; i++) {
			// Each photo has one image, a file URI of a local JPEG from photo1.jpg to photo3.jpg.
			String image = new File("stubs/data/images/photo" + i + ".jpg").toURI().toString();
			// Photo i gets the id 30000000000000 followed by i, so photo 2 is 300000000000002, the
			// id selected below.
			photos.add(new Photo(new JSONObject("{\"id\":\"30000000000000" + i + "\",\"name\":\"p" + i
					+ "\",\"album\":{\"id\":\"200000000000001\"},\"from\":{\"id\":\"100000000000000\"},"
					+ "\"created_time\":\"2017-06-0" + i + "T12:00:00+0000\",\"images\":[{\"source\":\"" + image
					+ "\",\"width\":64,\"height\":48}]}")));
		}
		ErrorReporter.getInstance().getDatabase().photoDao().saveAll(photos);
		// Opening on the second of the three photos is why the label first reads 2.
		AppSettings.getInstance().getMyPhotoSort().setLastSelectedId("300000000000002");
		AppSettings.getInstance().setSliderDelaySecond(4);
		AppSettings.getInstance().setSliderTransitionsSecond(1);

		Intent intent = new Intent().putExtra("Type", "My_Photo");
		ViewPhotosActivity activity = Robolectric.buildActivity(ViewPhotosActivity.class, intent).setup().get();
		// Lets the posted loading and layout work run before the first check.
		idle(500);
		TextView position = (TextView) activity.findViewById(R.id.view_position);
		assertEquals("2", position.getText().toString());

		activity.findViewById(R.id.image_play).performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog is what shows the slider view; idle(0) then runs what that click
		// posted.
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_photo_slider).getVisibility());

		// 4 s on each photo, then 1 s to move on: photo 3, then round to photo 1
		idle(3900);
		// At 3.9 s the first move has not happened yet.
		assertEquals("2", position.getText().toString());
		idle(200);
		// At 4.1 s the label already reads 3, so it changes when the move starts at 4 s, not after
		// the 1 s transition.
		assertEquals("3", position.getText().toString());
		idle(5000);
		// 5 s later (9.1 s) is one full cycle of 4 s shown plus 1 s moving, and it goes past the
		// last photo back to 1.
		assertEquals("1", position.getText().toString());

		activity.findViewById(R.id.image_pause).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.view_photo_slider).getVisibility());
		idle(20000);
		// 20 s is four full cycles, so a label still at 1 shows that pause stopped the pending
		// moves.
		assertEquals("1", position.getText().toString());
	}
}
