/*
 * Runs the album flow end to end against a GraphServer on a local port. setUp reserves a free
 * port, points the graph.url system property at it, and signs in with read permissions only. The
 * main test waits for the initial sync, grants publish_actions through the confirm dialog, and
 * creates an album. It then uploads a picked file, checking each step both in the UI grids and in
 * the graph.json and images the server writes under the temporary folder. Waits poll with real
 * sleeps plus 500 ms of looper time each pass, giving up after 60 seconds.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.FacebookPhotoSyncManager;
import cmsp.obmevo.controller.FriendsLoader;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.widget.LabelEditor;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.GraphServer;

/**
 * Creating an album from the albums screen's "+" (asking for the publish permission first) and
 * uploading a photo into it from the album's upload button, against the Graph stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAlbumAndUploadTest {

	private static final String USER = "100000000000000";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File out;

	@Before
	public void setUp() throws Exception {
		// GraphServer writes graph.json and uploaded images here; serverData() and the byte
		// comparison read them back.
		out = temp.newFolder("graph");
		int port;
		// Binding port 0 and closing at once only yields a free port number for the server and the
		// graph.url property.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("graph.url", "http://127.0.0.1:" + port + "/");
		GraphServer.start(port, new File("stubs/data/graph.json"), new File("stubs/data/images"), out);
		AppSettings.getInstance().setLoginFacebookId(USER);
		AppSettings.getInstance().setProfile(new User(new JSONObject(
				"{\"id\":\"" + USER + "\",\"name\":\"Alex Sample\",\"gender\":\"male\"}")));
		// signed in with the read permissions only
		AccessToken.setCurrentAccessToken(new AccessToken("local-" + USER, null, USER,
				Arrays.asList("user_photos", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null));
		// Granted up front so the upload does not stop at a storage permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		GraphServer.stop();
	}

	@Test
	public void createdAlbumAndUploadedPhotoReachTheServerAndTheGrid() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the user opens the dialog once the albums have loaded
		for (long end = System.currentTimeMillis() + 60000; !synced() && System.currentTimeMillis() < end; )
			idle(50);
		assertTrue("sync timed out", synced());

		// "+": the publish permission is asked for first, then the album dialog opens
		main.findViewById(R.id.album_title_button_create_album).performClick();
		idle();
		// The first dialog after "+" is the permission confirmation. Accepting it must add
		// publish_actions to the current token before the album dialog opens.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.confirm_facebook_permission), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
		// Read after the confirmation was accepted, so the latest dialog is now the album dialog.
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((LabelEditor) create.findViewById(R.id.create_album_title)).setEditText("Road trip");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The album appears only after the server round trip, so position() is retried against
		// this grid for up to 60 seconds.
		GridView albums = (GridView) main.getSupportFragmentManager().findFragmentByTag(AlbumsFragment.fragmentName()).getView().findViewById(R.id.view_list);
		int at = -1;
		for (long end = System.currentTimeMillis() + 60000; at < 0 && System.currentTimeMillis() < end; ) {
			idle(50);
			at = position(albums, "Road trip");
		}
		String albumId = null;
		// Finds the id the server gave the album by matching its name in the stored data. If
		// several albums share the name, the last one iterated wins.
		for (Map.Entry<String, com.google.gson.JsonElement> e : serverData().getAsJsonObject("albums").entrySet())
			if ("Road trip".equals(e.getValue().getAsJsonObject().get("name").getAsString()))
				albumId = e.getKey();
		assertNotNull("album not on the server", albumId);
		// Names returned by the local album DAO, joined with ';', used only in the failure message
		// below.
		StringBuilder stored = new StringBuilder();
		for (cmsp.obmevo.dao.Album a : ErrorReporter.getInstance().getDatabase().albumDao().query(null, 0, 25))
			stored.append(a.getName()).append(';');
		assertTrue("album not in the grid of " + albums.getAdapter().getCount() + "; stored: " + stored, at >= 0);

		// open the album and upload a photo picked on the device
		View cell = albums.getAdapter().getView(at, null, albums);
		albums.performItemClick(cell, at, at);
		idle();
		main.findViewById(R.id.photo_title_button_upload_photo).performClick();
		idle();
		// The upload button starts a chooser for a result, which the test answers with a file URI.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		File picked = temp.newFile("picked.jpg");
		// A copy in the temporary folder is uploaded; its bytes are later compared with the file
		// the server stored.
		Files.copy(new File("stubs/data/images/photo4.jpg").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		GridView photos = (GridView) main.getSupportFragmentManager().findFragmentByTag(AlbumPhotosFragment.makeTag(albumId)).getView().findViewById(R.id.view_list);
		for (long end = System.currentTimeMillis() + 60000; photos.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; )
			idle(50);
		assertEquals(1, photos.getAdapter().getCount());
		String photoId = null;
		// The server photo whose album field matches the new album id is the upload.
		for (Map.Entry<String, com.google.gson.JsonElement> e : serverData().getAsJsonObject("photos").entrySet())
			if (albumId.equals(e.getValue().getAsJsonObject().get("album").getAsString()))
				photoId = e.getKey();
		assertNotNull("photo not on the server", photoId);
		assertEquals(photoId, ((ProjectSummary) photos.getAdapter().getItem(0)).getId());
		assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()),
				Files.readAllBytes(new File(out, "images/" + photoId + ".jpg").toPath())));
		// The title is the album name followed by its photo count in parentheses, here 1.
		assertEquals("Road trip(1)", main.getToolbar().getTitle().toString());
	}

	@Test
	public void downloadsDocumentWithARawPathIdResolvesToNoFile() {
		// DocumentsContract treats a URI as a document URI only when a provider with its authority
		// resolves PROVIDER_INTERFACE, so one is registered for the downloads authority.
		ResolveInfo provider = new ResolveInfo();
		provider.providerInfo = new ProviderInfo();
		provider.providerInfo.authority = "com.android.providers.downloads.documents";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
		// A document id in raw:/path form gives null here rather than a File for that path.
		assertNull(FileUtils.getFileFromUri(DocumentsContract.buildDocumentUri(
				"com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/a.jpg")));
	}

	private static boolean synced() {
		return FacebookPhotoSyncManager.getInstance().isRunning() && !FriendsLoader.getInstance().isRunning()
				&& TaskManager.getInstance().isIdle();
	}

	private JsonObject serverData() throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(out, "graph.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static int position(GridView grid, String name) {
		// Builds a new cell for each position and compares its name text; returns -1 when none
		// matches.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) cell.findViewById(R.id.view_name)).getText().toString()))
				return i;
		}
		return -1;
	}

	private static void idle() {
		// Advances the main looper's clock by 500 ms, running everything due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void idle(long sleepMs) throws InterruptedException {
		// The real sleep lets background threads progress before the looper runs what they posted.
		Thread.sleep(sleepMs);
		idle();
	}
}
