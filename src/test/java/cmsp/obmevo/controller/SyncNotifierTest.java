/*
 * Runs a full first sync, then two later syncs, each after changing the server's data over HTTP.
 * The first change posts a comment on photo 300000000000002 and the second uploads a photo to
 * album 200000000000003. Before each later sync the test schedules SyncNotifier and waits with
 * SyncTestSupport.syncAndWait. It then expects exactly one notification, whose content intent
 * carries TABLE_ID, OBJECT_ID and CHANGE_TYPE. The comment step also checks that a listener added
 * to FacebookPhotoSyncManager is run and that the crash reporter's file count does not change.
 */
package cmsp.obmevo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.ii.R;
import cmsp.sdk.util.Action;

import com.google.common.io.ByteStreams;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.GraphServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncNotifierTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		GraphServer.stop();
	}

	@Test
	public void nextSyncNotifiesANewCommentAndLinksToItsPhoto() throws Exception {
		// The empty edit serves graph.json unchanged. start also clears the singletons and signs
		// in user 100000000000000.
		SyncTestSupport.start(tmp.getRoot(), json -> { });
		ErrorReporter.getInstance().migrateDatabase(true);
		// This first sync fills the database, so the syncs after it start from a known state.
		SyncTestSupport.syncAndWait();

		// A comment on photo 2 arrives after the first sync.
		HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("graph.url")
				+ "300000000000002/comments").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// A form-encoded body. "%3F" is the URL encoding of "?", so the stored message is
			// "Where?". The token has the same "local-" plus user id form that SyncTestSupport
			// gives the signed-in user.
			out.write("message=Where%3F&access_token=local-100000000000000".getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits for the reply, so the comment exists on the
		// server before the next sync starts.
		assertEquals(200, post.getResponseCode());

		// a friend list's progress listener, registered before the check sync's runner
		final boolean[] listened = {false};
		// The flag is a one-element array so that the anonymous Action can set it.
		FacebookPhotoSyncManager.getInstance().addListener(new Action() {
			@Override
			public void run() {
				listened[0] = true;
			}
		});
		// Counted before the sync, so the equality check below shows that the sync added no report
		// files.
		int reports = CrashReporter.getInstance().countFiles();
		SyncNotifier.getInstance().schedule();
		SyncTestSupport.syncAndWait();
		assertTrue(listened[0]);
		assertEquals(reports, CrashReporter.getInstance().countFiles());

		Application app = RuntimeEnvironment.getApplication();
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// The comment alone must yield exactly one notification.
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.notice_title_photo_comment),
				shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		// The comment step expects TABLE_ID 3 and CHANGE_TYPE 3. The photo upload below expects
		// the same TABLE_ID with CHANGE_TYPE 1.
		assertEquals(3, open.getIntExtra("TABLE_ID", 0));
		assertEquals("300000000000002", open.getStringExtra("OBJECT_ID"));
		assertEquals(3, open.getIntExtra("CHANGE_TYPE", 0));

		// A photo with no comments or likes is uploaded to the Garden album.
		HttpURLConnection upload = (HttpURLConnection) new URL(System.getProperty("graph.url")
				+ "200000000000003/photos?access_token=local-100000000000000").openConnection();
		upload.setDoOutput(true);
		// The body below is one multipart part named "source" that holds the JPEG bytes, closed by
		// "--b0--".
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (OutputStream out = upload.getOutputStream()) {
			out.write("--b0\r\nContent-Disposition: form-data; name=\"source\"; filename=\"p.jpg\"\r\n\r\n"
					.getBytes(StandardCharsets.UTF_8));
			out.write(Files.readAllBytes(new File("stubs/data/images/photo1.jpg").toPath()));
			out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The server answers with JSON holding the new photo's id, which OBJECT_ID is compared
		// with below.
		String photo = new JSONObject(new String(ByteStreams.toByteArray(upload.getInputStream()),
				StandardCharsets.UTF_8)).getString("id");

		SyncNotifier.getInstance().schedule();
		SyncTestSupport.syncAndWait();
		shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// After the upload sync the shadow manager again reports one notification, now titled as a
		// new photo.
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.notice_title_new_photo), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(3, open.getIntExtra("TABLE_ID", 0));
		assertEquals(photo, open.getStringExtra("OBJECT_ID"));
		assertEquals(1, open.getIntExtra("CHANGE_TYPE", 0));
	}
}
