/*
 * Exercises the file-transfer screen with real background work under Robolectric. freshProcess
 * clears the static instance field of the controller singletons by reflection, so each test builds
 * new task queues and a new database. One test holds two photo downloads on a local JDK HttpServer
 * until a latch is released, checks the grid, status text and toolbar count while they wait, and
 * then checks that the list empties. The other starts a GraphServer, uploads an edited copy of a
 * stored photo from an album screen, polls the server's written graph.json until the new photo has
 * tags, and then checks the transfer list and the album grid.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cmsp.obmevo.controller.PhotoDownloadManager;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.FacebookPhotoSyncManager;
import cmsp.obmevo.controller.FriendsLoader;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.graph.Album;
import cmsp.obmevo.graph.Photo;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.obmevo.project.ProjectStore;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.GraphServer;

/**
 * The file-transfer screen: the transfers the app runs are listed while they run and leave the
 * list when they end.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTasksTest {

	/**
	 * Login id used for the profile, the access token and the photos' owner.
	 */
	private static final String ME = "100000000000000";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Image host created only by the download test; tearDown stops it only when it was set.
	 */
	private HttpServer images;

	/** The task queues and the database are process-wide singletons: new ones stand for a new process. */
	@Before
	public void freshProcess() throws Exception {
		// Each listed class must declare a static field named instance; otherwise getDeclaredField
		// throws and setup fails.
		for (Class<?> c : new Class<?>[] {ErrorReporter.class, TaskManager.class, PhotoDownloadManager.class,
				FacebookPhotoSyncManager.class, FriendsLoader.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// Setting the field to null makes the next getInstance call build a new object instead
			// of reusing the one from an earlier test.
			instance.set(null, null);
		}
	}

	@After
	public void tearDown() {
		// Called in every test, including the one that never starts a GraphServer.
		GraphServer.stop();
		if (images != null)
			images.stop(0);
	}

	@Test
	public void runningDownloadsAreListedUntilTheyFinish() throws Exception {
		// an image host that answers only once released
		final CountDownLatch release = new CountDownLatch(1);
		// Every path the host serves returns these bytes, so both downloads receive the same file.
		final byte[] jpg = Files.readAllBytes(new File("stubs/data/images/photo1.jpg").toPath());
		// Port 0 lets the JDK pick a free loopback port, which the photo URLs read back through
		// getAddress.
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", exchange -> {
			try {
				// await returns after 30 s even if the latch was never released, so a download is
				// answered late rather than never.
				release.await(30, TimeUnit.SECONDS);
				exchange.sendResponseHeaders(200, jpg.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(jpg);
				}
			} catch (InterruptedException e) {
				// An interrupted wait closes the exchange with no response sent.
				exchange.close();
			}
		});
		images.start();
		AppSettings.getInstance().setLoginFacebookId(ME);
		AppSettings.getInstance().setProfile(new User(new JSONObject(
				"{\"id\":\"" + ME + "\",\"name\":\"Alex Sample\",\"gender\":\"male\"}")));
		// Runs before any DAO is used.
		ErrorReporter.getInstance().migrateDatabase(false);
		List<Photo> photos = new ArrayList<Photo>();
		// Builds two photos with ids ending 1 and 2 whose only image points at /p1.jpg and /p2.jpg
		// on the held host.
		for (int i = 1; i <= 2; i++)
			photos.add(new Photo(new JSONObject("{\"id\":\"30000000000000" + i + "\",\"album\":{\"id\":\"200000000000001\"},"
					+ "\"from\":{\"id\":\"" + ME + "\"},\"created_time\":\"2017-06-0" + i + "T12:00:00+0000\","
					+ "\"images\":[{\"source\":\"http://127.0.0.1:" + images.getAddress().getPort() + "/p" + i
					+ ".jpg\",\"width\":64,\"height\":48}]}")));
		ErrorReporter.getInstance().getDatabase().photoDao().saveAll(photos);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();

		File folder = temp.newFolder("saved");
		// Both downloads start now and stay in flight because the host does not answer until
		// release is counted down.
		PhotoDownloadManager.getInstance().download(Arrays.asList("300000000000001", "300000000000002"), folder.getPath());
		ListView rows = (ListView) main.findViewById(R.id.main_menu_list);
		// Opens the transfer screen by clicking its menu row, found by its string resource id.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i).equals(R.string.main_menu_file_transfer_viewer))
				rows.performItemClick(null, i, i);
		idle();

		GridView grid = (GridView) main.findViewById(R.id.photo_tasks_list);
		// Both held downloads are listed; the toolbar shows the count 2 through the title_transfer
		// format.
		assertEquals(2, grid.getAdapter().getCount());
		TextView status = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.pattern_status);
		assertEquals(main.getString(R.string.downloading), status.getText().toString());
		assertEquals(main.getString(R.string.title_transfer, 2), main.getToolbar().getTitle().toString());

		// Lets the host answer, and then the loop below waits up to 30 s for the grid to empty.
		release.countDown();
		for (long end = System.currentTimeMillis() + 30000; grid.getAdapter().getCount() > 0
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(main.getString(R.string.title_transfer, 0), main.getToolbar().getTitle().toString());
		assertEquals(main.getString(R.string.message_file_transfer_all_finished), ShadowToast.getTextOfLatestToast());
		// Each saved file is named by photo id plus .jpg and has the length of the served bytes.
		assertEquals(jpg.length, new File(folder, "300000000000002.jpg").length());
	}

	@Test
	public void uploadedEditOfAFacebookPhotoGetsTheOriginalsTags() throws Exception {
		File out = temp.newFolder("graph");
		// Binds to port 0 only to learn a free port, then closes the socket so GraphServer can
		// bind it.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The graph.url property points graph requests at that port and is set before the server
		// starts.
		System.setProperty("graph.url", "http://127.0.0.1:" + port + "/");
		GraphServer.start(port, new File("stubs/data/graph.json"), new File("stubs/data/images"), out);
		AppSettings.getInstance().setLoginFacebookId(ME);
		AppSettings.getInstance().setProfile(new User(new JSONObject(
				"{\"id\":\"" + ME + "\",\"name\":\"Alex Sample\",\"picture\":{\"data\":{\"url\":\""
				+ new File("stubs/data/images/photo3.jpg").toURI() + "\"}}}")));
		// The token carries publish_actions along with the photo and email permissions.
		AccessToken.setCurrentAccessToken(new AccessToken("local-" + ME, null, ME,
				Arrays.asList("user_photos", "email", "publish_actions"), null,
				AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null));
		// Storage permissions are granted so the picked file can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ErrorReporter.getInstance().migrateDatabase(false);
		// The target album is stored with count 2; after the upload its title reads Garden(3).
		ErrorReporter.getInstance().getDatabase().albumDao().saveAll(Arrays.asList(new Album(new JSONObject(
				"{\"id\":\"200000000000003\",\"name\":\"Garden\",\"count\":2,"
				+ "\"created_time\":\"2017-07-01T10:00:00+0000\",\"updated_time\":\"2017-07-01T10:00:00+0000\"}"))));
		// an edit of photo 1 (tagged with Alex and Bea), saved as the project's jpg
		File original = new File("stubs/data/images/photo1.jpg");
		// The original lives in another album, with its image source pointing at the local
		// photo1.jpg.
		ErrorReporter.getInstance().getDatabase().photoDao().saveAll(Arrays.asList(new Photo(new JSONObject(
				"{\"id\":\"300000000000001\",\"album\":{\"id\":\"200000000000001\"},\"from\":{\"id\":\"" + ME + "\"},"
				+ "\"created_time\":\"2017-06-01T12:00:00+0000\",\"updated_time\":\"2017-06-01T12:00:00+0000\",\"images\":[{\"source\":\"" + original.toURI()
				+ "\",\"width\":64,\"height\":48}]}"))));
		// The project is tied to the stored photo, so an upload of its jpg can be matched back to
		// that photo.
		ProjectFolder project = ProjectStore.getOrCreate(
				ErrorReporter.getInstance().getDatabase().photoDao().findById("300000000000001"), original);
		// photo2.jpg becomes the project's edited image, which is later picked as the upload file.
		project.saveImage(new File("stubs/data/images/photo2.jpg"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.openTransferTasks();
		idle();
		// Before the upload the transfer title shows 0.
		assertEquals(main.getString(R.string.title_transfer, 0), main.getToolbar().getTitle().toString());
		main.openAlbumPhotos("200000000000003");
		idle();
		// The upload button starts a picker for a result; the next lines answer it with the
		// project's jpg.
		main.findViewById(R.id.photo_title_button_upload_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(project.getJpgPath()))));

		// the transfer screen, opened again while the upload runs (its result waits for the main looper), lists it
		main.openTransferTasks();
		// Runs the fragment transaction without idling the main looper, which would let the
		// upload's result arrive and empty the list.
		main.getFragmentManager().executePendingTransactions();
		GridView grid = (GridView) main.findViewById(R.id.photo_tasks_list);
		// Exactly one task, the upload, is listed with uploading status and a count of 1 in the
		// title.
		assertEquals(1, grid.getAdapter().getCount());
		TextView status = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.pattern_status);
		assertEquals(main.getString(R.string.uploading), status.getText().toString());
		assertEquals(main.getString(R.string.title_transfer, 1), main.getToolbar().getTitle().toString());

		String uploaded = null;
		JsonArray tags = null;
		// Polls the graph output every 20 ms for up to 30 s, idling the looper each time so the
		// upload can finish.
		for (long end = System.currentTimeMillis() + 30000; tags == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			idle();
			// The server may not have written the file yet.
			if (!new File(out, "graph.json").isFile())
				continue;
			JsonObject data;
			try {
				data = JsonParser.parseString(new String(Files.readAllBytes(new File(out, "graph.json").toPath()),
						StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (JsonParseException | IllegalStateException e) {
				// A file caught while being rewritten may fail to parse or not be an object, so it
				// is skipped.
				continue;
			}
			// The seeded photos' ids start with 30000000000000, so any other key is the newly
			// uploaded photo.
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("photos").entrySet())
				if (!e.getKey().startsWith("30000000000000"))
					uploaded = e.getKey();
			// Tags are stored per photo id, so the loop ends once the new photo has an entry.
			if (uploaded != null && data.getAsJsonObject("tags").has(uploaded))
				tags = data.getAsJsonObject("tags").getAsJsonArray(uploaded);
		}
		assertTrue("no tags on the uploaded photo", tags != null);
		assertEquals(2, tags.size());
		// The second tag must carry the other user's id and the expected x and y position.
		JsonObject bea = tags.get(1).getAsJsonObject();
		assertEquals("100000000000002", bea.get("id").getAsString());
		assertEquals(70.0, bea.get("x").getAsDouble(), 0.01);
		assertEquals(45.25, bea.get("y").getAsDouble(), 0.01);

		// After the upload ends the grid, read again through the same adapter, is empty and the
		// count is back to 0.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(main.getString(R.string.title_transfer, 0), main.getToolbar().getTitle().toString());
		// back in the album, its grid shows the new photo
		main.onBackPressed();
		idle();
		// The album fragment is found by the tag that makeTag builds from the album id.
		GridView album = (GridView) main.getSupportFragmentManager().findFragmentByTag(AlbumPhotosFragment.makeTag("200000000000003")).getView()
				.findViewById(R.id.view_list);
		// The new photo is the first item in the album grid.
		assertEquals(uploaded, ((cmsp.obmevo.project.ProjectSummary) album.getAdapter().getItem(0)).getId());
		assertEquals("Garden(3)", main.getToolbar().getTitle().toString());
	}

	private static void idle() {
		// Advances the main looper 500 ms so posted UI work and callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
