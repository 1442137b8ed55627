/*
 * Robolectric tests that run the app's screens against a local GraphServer serving
 * stubs/data/graph.json and the stub images. syncedMainActivity starts the server on a free port,
 * points the graph.url system property at it, sets the login id and an access token, builds
 * MainActivity and idles until the sync singletons report done. Tests then drive the drawer, sort
 * menu, launch intent, options screen and login privacy link. ErrorReporter, TaskManager,
 * FacebookPhotoSyncManager and FriendsLoader keep state in static instance fields, so those fields
 * are cleared and the server stopped before and after each test.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.FacebookPhotoSyncManager;
import cmsp.obmevo.controller.FriendsLoader;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.controller.pager.FriendLikePhotosPager;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;
import cmsp.sdk.forms.WebViewerActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphServer;

/**
 * The screens' jobs on the sample data of stubs/data/graph.json, synced from the Graph stand-in
 * for user 100000000000000 (Alex Sample) on a 900 dp wide screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1200dp")
public class ScreensJobsTest {

	/**
	 * The login user the sample data is built around.
	 */
	private static final String ME = "100000000000000";
	/**
	 * The id that shows the options test panel; one test rewrites the sample data to put this id
	 * in place of ME.
	 */
	private static final String TEST_USER = "100000000000001";

	/**
	 * The sync keeps its state in process-wide singletons: new ones stand for a new process, before
	 * each test and for whatever runs after it.
	 */
	@Before
	@After
	public void freshProcess() throws Exception {
		GraphServer.stop();
		for (Class<?> c : new Class<?>[] {ErrorReporter.class, TaskManager.class, FacebookPhotoSyncManager.class,
				FriendsLoader.class}) {
			// Each class must declare a static field named instance, or getDeclaredField throws
			// NoSuchFieldException. Setting it to null drops the object left by the previous test.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Test
	public void friendPickedByLikesOpensTheirPhotos() throws Exception {
		MainActivity main = syncedMainActivity();

		drawerRow(main, R.string.main_menu_friend_like_photo);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The friend picker must be started for a result with request code 102. Its intent is
		// reused to build the picker and to route the result back.
		assertEquals(102, pick.requestCode);
		Activity picker = Robolectric.buildActivity(SelectFriendByLikeActivity.class, pick.intent).setup().get();
		idle();
		// Bea Lind liked five of Alex's objects, more than anybody else
		ListView friends = (ListView) picker.findViewById(R.id.list_user);
		// getView with a null convert view builds the first row, and clicking that row picks its
		// user.
		friends.getAdapter().getView(0, null, friends).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals("100000000000002", chosen.getStringExtra("UserId"));
		assertEquals(5, chosen.getIntExtra("PhotoCount", 0));

		// Feeding the picker's result back to MainActivity makes it open the chosen user's liked
		// photos.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		idle();
		assertTrue(content(main) instanceof FriendLikePhotosFragment);
		assertEquals("Liked by Bea Lind(5)", main.getToolbar().getTitle().toString());
		// the list counts what it holds and pages without overlap
		FriendLikePhotosPager likes = new FriendLikePhotosPager("100000000000002", 0);
		assertEquals(5, likes.getCount());
		assertEquals(Arrays.asList("200000000000001", "300000000000002"), ids(likes.loadItems(1, 2)));
	}

	@Test
	public void sortReordersTheListAndIsKeptForThatListOnly() throws Exception {
		MainActivity main = syncedMainActivity();
		drawerRow(main, R.string.main_menu_my_photo);
		// as many 128 dp cells as fit across 900 dp
		assertEquals(7, grid(main).getNumColumns());
		// Alex's own six photos, not Bea's that Alex is tagged in
		assertEquals("My photos(6)", main.getToolbar().getTitle().toString());
		assertEquals(6, items(main).size());

		// The sort item is run through the toolbar menu, and the idle lets the grid's adapter take
		// the reordered rows.
		main.getToolbar().getMenu().performIdentifierAction(R.id.menu_sort_by_like, 0);
		idle();
		List<ProjectSummary> mine = items(main);
		assertEquals("300000000000001", mine.get(0).getId());
		// Like counts must not increase down the list; photos with equal counts may appear in
		// either order.
		for (int i = 1; i < mine.size(); i++)
			assertTrue(mine.get(i - 1).getDetails().getLikeCount() >= mine.get(i).getDetails().getLikeCount());

		// the tagged-in list keeps its own order: updated time, newest first
		drawerRow(main, R.string.main_menu_tag_me_photo);
		assertTrue(checked(main, R.id.menu_sort_by_updated_time_z_a));
		List<ProjectSummary> tagged = items(main);
		assertTrue(ids(tagged).containsAll(Arrays.asList("300000000000007", "300000000000008")));
		for (int i = 1; i < tagged.size(); i++)
			assertTrue(tagged.get(i - 1).getTimestamp() >= tagged.get(i).getTimestamp());

		// a new main screen shows My Photos sorted by likes again
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		drawerRow(again, R.string.main_menu_my_photo);
		assertTrue(checked(again, R.id.menu_sort_by_like));
		assertEquals(ids(mine), ids(items(again)));
	}

	@Test
	public void likesNotificationOpensMyPhotosSortedByLikes() throws Exception {
		MainActivity main = syncedMainActivity();
		// launch records a started intent on main; that intent is read back and builds a second
		// activity.
		MainActivity.launch(main, 3, "300000000000004", 2);

		MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		idle();
		assertTrue(content(opened) instanceof MyPhotosFragment);
		assertTrue(checked(opened, R.id.menu_sort_by_like));
		assertEquals(Arrays.asList("300000000000001", "300000000000004"), ids(items(opened)).subList(0, 2));
		assertFalse(opened.getIntent().hasExtra("OBJECT_ID"));
	}

	@Test
	public void resetKeepsOnlyTheLoginIdAndRestartsAtLogin() throws Exception {
		AppSettings.getInstance().setLoginFacebookId(ME);
		// A non-default slider delay that reset must undo; afterwards it reads 5.
		AppSettings.getInstance().setSliderDelaySecond(9);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// A file in the files directory that reset must delete.
		File leftover = new File(main.getFilesDir(), "leftover.txt");
		assertTrue(leftover.createNewFile());
		drawerRow(main, R.string.main_menu_option);
		// ME is not the test user, so the test panel stays hidden.
		assertEquals(View.GONE, content(main).getView().findViewById(R.id.fragment_option_test_layout).getVisibility());

		content(main).getView().findViewById(R.id.reset).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; ) {
			idle();
			next = shadowOf(main.getApplication()).getNextStartedActivity();
		}

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(leftover.exists());
		assertEquals(5, AppSettings.getInstance().getSliderDelaySecond());
		assertEquals(ME, AppSettings.getInstance().getFacebookId());
	}

	@Test
	public void privacyLinkShowsTheBackendsPrivacyPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_privacy_policy).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();

		WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, next).setup().get();
		WebView page = (WebView) viewer.findViewById(R.id.web_viewer);
		String url = shadowOf(page).getLastLoadedUrl();
		// Only the prefix is compared; the query string after ? is not checked.
		assertTrue(url, url.startsWith("http://127.0.0.1:18082/obmevo/privacy.php?"));
	}

	@Test
	public void optionsTestPanelShowsForTheTestUserAndItsToolsChangeTheData() throws Exception {
		// the sample data with the test user in Alex's place
		File data = new File("target/screens-test-graph.json");
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/data/graph.json").toPath()),
				StandardCharsets.UTF_8).replace(ME, TEST_USER).getBytes(StandardCharsets.UTF_8));
		MainActivity main = syncedMainActivity(TEST_USER, data);
		drawerRow(main, R.string.main_menu_option);
		View options = content(main).getView();
		assertEquals(View.VISIBLE, options.findViewById(R.id.fragment_option_test_layout).getVisibility());
		ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();

		// Notice: the friend's photo I'm tagged in with the newest comment loses one comment
		options.findViewById(R.id.test_notice).performClick();
		assertEquals(0, db.photoDao().findById("300000000000007").commentCount());
		// Photo changed: the three newest albums are renamed and get such a photo as cover
		options.findViewById(R.id.test_photo_changed).performClick();
		for (cmsp.obmevo.dao.Album album : db.albumDao().query("UpdatedTime desc", 0, 3)) {
			assertTrue(album.getName().endsWith("[be updated for album]"));
			assertNull(db.photoDao().findById(album.coverPhotoId()).getAlbumId());
		}
	}

	private static MainActivity syncedMainActivity() throws Exception {
		return syncedMainActivity(ME, new File("stubs/data/graph.json"));
	}

	/** Signs the user in against a Graph stand-in on a free port; the main screen then runs the sync. */
	private static MainActivity syncedMainActivity(String user, File data) throws Exception {
		// Binding a ServerSocket to port 0 lets the system choose a free port. The socket is
		// closed before GraphServer binds that port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GraphServer.start(port, data, new File("stubs/data/images"), null);
		// graph.url points requests at this server's loopback address and port.
		System.setProperty("graph.url", "http://127.0.0.1:" + port + "/");
		AppSettings.getInstance().setLoginFacebookId(user);
		// A current access token for the user, with user_photos and email permissions, so
		// MainActivity starts with a signed-in user.
		AccessToken.setCurrentAccessToken(new AccessToken("local-" + user, "app", user,
				Arrays.asList("user_photos", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The assertion after the loop turns a sixty-second timeout into a failure with a message.
		long end = System.currentTimeMillis() + 60000;
		while (!synced() && System.currentTimeMillis() < end)
			idle();
		assertTrue("sync timed out", synced());
		return main;
	}

	private static boolean synced() {
		// Done means the sync manager is running, the friends loader has stopped and the task
		// queue is idle.
		return FacebookPhotoSyncManager.getInstance().isRunning() && !FriendsLoader.getInstance().isRunning()
				&& TaskManager.getInstance().isIdle();
	}

	private static void drawerRow(MainActivity main, int label) throws Exception {
		ListView rows = (ListView) main.findViewById(R.id.main_menu_list);
		// Every row whose item equals the label resource id is clicked; the int label is boxed to
		// an Integer for equals.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i).equals(label))
				rows.performItemClick(null, i, i);
		idle();
	}

	private static Fragment content(MainActivity main) {
		// The current screen is whichever fragment sits in main_content.
		return main.getFragmentManager().findFragmentById(R.id.main_content);
	}

	private static GridView grid(MainActivity main) {
		return (GridView) content(main).getView().findViewById(R.id.view_list);
	}

	private static boolean checked(MainActivity main, int sortId) {
		Menu menu = main.getToolbar().getMenu();
		// onPreparePanel updates the sort items' check states before they are read.
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(sortId).isChecked();
	}

	private static List<ProjectSummary> items(MainActivity main) {
		GridView grid = grid(main);
		List<ProjectSummary> items = new ArrayList<ProjectSummary>();
		// Items are read from the adapter rather than from visible cells, so rows that are not
		// laid out still count.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			items.add((ProjectSummary) grid.getAdapter().getItem(i));
		return items;
	}

	private static List<String> ids(List<ProjectSummary> items) {
		List<String> ids = new ArrayList<String>();
		for (ProjectSummary item : items)
			ids.add(item.getId());
		return ids;
	}

	private static void idle() throws InterruptedException {
		// The sleep is longer than in the editor tests' helpers, giving server and sync threads
		// time between looper runs.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
