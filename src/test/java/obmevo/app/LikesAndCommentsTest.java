/*
 * Robolectric tests drive the main screen, the photo viewer, the likers list and the comments list
 * against an in-process GraphServer that serves stubs/data/graph.json on a free local port.
 * Between taps, a test can post new comments straight to that server and then wait for the app's
 * TaskManager to go idle. The static port is shared state: syncedMainActivity sets it, and comment
 * and the server restart depend on it, so a test must call syncedMainActivity first. freshProcess
 * clears the server and four singletons around every test, so no test sees another's data or
 * listeners.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.FacebookPhotoSyncManager;
import cmsp.obmevo.controller.FriendsLoader;
import cmsp.obmevo.controller.TaskManager;
import cmsp.obmevo.dialog.UserItem;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectSummary;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GraphServer;

/**
 * Likes and comments of a photo, as the synced sample data of stubs/data/graph.json shows them to
 * user 100000000000000 (Alex Sample): tapping a grid cell, the viewer's counts, the likers list,
 * the comments list filled from Graph, and the comment's likers and replies dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class LikesAndCommentsTest {
	/**
	 * Holds the edited copy of graph.json served in the first test; JUnit deletes it after each
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String ME = "100000000000000";
	/**
	 * Stays 0 until syncedMainActivity picks a port, so calling comment before that would post to
	 * port 0.
	 */
	private static int port;

	/**
	 * Runs both before and after each test. It stops the server and nulls the static "instance"
	 * field of each singleton, so the next getInstance builds a new object with an empty database
	 * and no listeners. If one of those classes renames that field, getDeclaredField throws and
	 * every test fails here.
	 */
	@Before
	@After
	public void freshProcess() throws Exception {
		GraphServer.stop();
		for (Class<?> c : new Class<?>[] {ErrorReporter.class, TaskManager.class, FacebookPhotoSyncManager.class,
				FriendsLoader.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/**
	 * Jobs 21, 22 and 24: a tap in a grid opens the viewer and refreshes the photo from Graph, and
	 * a photo that Graph no longer has leaves the grid.
	 */
	@Test
	public void tappedPhotoOpensWithFreshCountsAndItsLikersListMeFirst() throws Exception {
		// In the "my photos" grid the sample data holds five photos for Alex.
		MainActivity main = syncedMainActivity();
		drawerRow(main, R.string.main_menu_tag_me_photo);
		GridView grid = grid(main);
		assertEquals(5, grid.getAdapter().getCount());
		// meanwhile Bea deletes her Campfire photo, and Alex comments on her road photo
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/graph.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// Removes one photo from the parsed copy, writes it to the temp folder and serves it on
		// the same port, so graph.url still reaches the server while the app's stored grid still
		// lists five cells.
		data.getAsJsonObject("photos").remove("300000000000008");
		File changed = tmp.newFile("graph.json");
		Files.write(changed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		GraphServer.start(port, changed, new File("stubs/data/images"), null);
		comment("300000000000007", "Still my favourite");

		int at = indexOf(grid, "300000000000008");
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		shadowOf(main).getNextStartedActivityForResult();
		runUntil(() -> TaskManager.getInstance().isIdle());
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(-1, indexOf(grid, "300000000000008"));

		// The index is looked up again because the removal shifted the positions.
		at = indexOf(grid, "300000000000007");
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, open.requestCode);
		runUntil(() -> TaskManager.getInstance().isIdle());
		// the refresh reached the grid: the photo has two comments now and, updated last, comes first
		assertEquals(0, indexOf(grid, "300000000000007"));
		assertEquals("2", text(grid.getAdapter().getView(0, null, grid), R.id.view_comment_count));
		// and the comment itself is stored for the comments list
		assertEquals(2, ErrorReporter.getInstance().getDatabase().commentDao()
				.querySortedPage("300000000000007", null, 0, 25).size());

		// The viewer is built from the captured intent; the test expects position 1 of 4, which
		// shows that the viewer sees the grid after the removal.
		ViewPhotosActivity viewer = Robolectric.buildActivity(ViewPhotosActivity.class, open.intent).setup().get();
		runUntil(() -> TaskManager.getInstance().isIdle());
		assertEquals("1", text(viewer, R.id.view_position));
		assertEquals("4", text(viewer, R.id.view_total));
		assertEquals("2", text(viewer, R.id.view_like_count));
		assertEquals("2", text(viewer, R.id.view_comment_count));

		// Tapping the like count opens the likers screen, which lists Alex before the other liker
		// and offers "Unlike".
		viewer.findViewById(R.id.view_like_count).performClick();
		ShadowActivity.IntentForResult likes = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(201, likes.requestCode);
		Activity likers = Robolectric.buildActivity(LikeUsersActivity.class, likes.intent).setup().get();
		idle();
		assertEquals(Arrays.asList("Alex Sample", "Chris Moor"), names((ListView) likers.findViewById(R.id.list_user)));
		assertEquals("Unlike", text(likers, R.id.user_like));

		// back in the viewer after another comment, the counts are fetched again
		comment("300000000000007", "And again");
		// A cancelled result from the likers screen is enough to make the viewer fetch again, so
		// the comment posted just before raises the count from 2 to 3.
		shadowOf(viewer).receiveResult(likes.intent, Activity.RESULT_CANCELED, null);
		runUntil(() -> TaskManager.getInstance().isIdle());
		assertEquals("3", text(viewer, R.id.view_comment_count));
	}

	/**
	 * Jobs 21 (an album cell), 25, 26 and 27: from Bea's likes, the album opens; its photo opens in
	 * the viewer; the photo's comments list, then one comment's likers, its replies and theirs.
	 */
	@Test
	public void commentsAreFilledFromGraphAndOpenTheirLikersAndReplies() throws Exception {
		MainActivity main = syncedMainActivity();
		drawerRow(main, R.string.main_menu_friend_like_photo);
		// The friend picker never runs: its result is sent back directly with Bea's UserId and a
		// PhotoCount of 5.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("UserId", "100000000000002").putExtra("PhotoCount", 5));
		idle();
		GridView grid = grid(main);
		// This cell is an album, so the tap replaces the grid with the album's three photos, and
		// the title shows the name with the count in brackets.
		int at = indexOf(grid, "200000000000001");
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		runUntil(() -> TaskManager.getInstance().isIdle());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof AlbumPhotosFragment);
		assertEquals("Holidays(3)", main.getToolbar().getTitle().toString());
		grid = grid(main);
		assertEquals(3, grid.getAdapter().getCount());

		at = indexOf(grid, "300000000000001");
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		ViewPhotosActivity viewer = Robolectric.buildActivity(ViewPhotosActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("3", text(viewer, R.id.view_comment_count));
		viewer.findViewById(R.id.view_comment_count).performClick();
		ShadowActivity.IntentForResult open = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(202, open.requestCode);
		Activity comments = Robolectric.buildActivity(CommentUsersActivity.class, open.intent).setup().get();
		runUntil(() -> TaskManager.getInstance().isIdle());

		// oldest first; text, counts and the attachment come from Graph; only my comment can be edited
		ListView list = (ListView) comments.findViewById(R.id.list_user);
		// In the default order the oldest comment comes first. Only row 1, Alex's own comment,
		// shows edit_layout, and only Chris's row shows an attachment.
		assertEquals(Arrays.asList("Bea Lind", "Alex Sample", "Chris Moor"), names(list));
		View bea = list.getAdapter().getView(0, null, list);
		assertEquals("Lovely colours!", text(bea, R.id.view_message));
		assertEquals("2", text(bea, R.id.view_like_count));
		assertEquals("1", text(bea, R.id.view_comment_count));
		assertEquals(View.GONE, bea.findViewById(R.id.view_attach_image).getVisibility());
		assertEquals(View.GONE, bea.findViewById(R.id.edit_layout).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.edit_layout).getVisibility());
		assertEquals(View.VISIBLE,
				list.getAdapter().getView(2, null, list).findViewById(R.id.view_attach_image).getVisibility());

		// who liked Bea's comment, live from Graph: me first
		bea.findViewById(R.id.view_like_count).performClick();
		runUntil(() -> TaskManager.getInstance().isIdle());
		// The likers dialog is the most recent one, and it is filled from Graph after the
		// TaskManager goes idle.
		Dialog likers = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Alex Sample", "Dana Reyes"), names((ListView) likers.findViewById(R.id.list_user)));
		assertEquals("Unlike", ((TextView) likers.findViewById(R.id.user_like)).getText().toString());
		likers.dismiss();

		// its replies
		bea.findViewById(R.id.view_comment_count).performClick();
		runUntil(() -> TaskManager.getInstance().isIdle());
		ListView replies = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_user);
		assertEquals(Arrays.asList("Chris Moor"), names(replies));
		assertEquals("Agreed", text(replies.getAdapter().getView(0, null, replies), R.id.view_message));
		// a reply's own replies open in a dialog of their own and stay out of this one
		comment("300000000000001_400000000000001_400000000000008", "Me too");
		replies.getAdapter().getView(0, null, replies).findViewById(R.id.view_comment_count).performClick();
		runUntil(() -> TaskManager.getInstance().isIdle());
		assertEquals(Arrays.asList("Alex Sample"), names((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_user)));
		assertEquals(Arrays.asList("Chris Moor"), names(replies));

		// newest first after the sort toggle
		comments.findViewById(R.id.image_sort).performClick();
		// The sort toggle reorders the list in place, and no wait is needed before it is read.
		assertEquals(Arrays.asList("Chris Moor", "Alex Sample", "Bea Lind"), names(list));
	}

	/**
	 * Job 22 past its first page: the next 25 likers follow the first without one lost beside my own entry, and
	 * the list lets go of the sync's listeners while paused.
	 */
	@Test
	public void likersListPagesOnWholeAndLetsGoOfTheSyncListenersWhenPaused() throws Exception {
		// This test starts no server. It seeds 30 likes for one object directly into the migrated
		// database. The first like is Alex; the others get ids such as "100000000000111" for i =
		// 1, so all 30 are distinct.
		AppSettings.getInstance().setLoginFacebookId(ME);
		ErrorReporter.getInstance().migrateDatabase(false);
		List<cmsp.obmevo.graph.Like> likes = new ArrayList<cmsp.obmevo.graph.Like>();
		for (int i = 0; i < 30; i++)
			likes.add(new cmsp.obmevo.graph.Like(new JSONObject().put("id", i == 0 ? ME : "1000000000001" + (10 + i))));
		ErrorReporter.getInstance().getDatabase().likeDao().save(likes, "399999999999999");
		// The singletons' listener counts are taken before the activity exists, so the test can
		// check afterwards that it left none behind.
		int friendsListeners = listeners(FriendsLoader.getInstance()).size();
		int sync = listeners(FacebookPhotoSyncManager.getInstance()).size();

		ActivityController<LikeUsersActivity> controller = Robolectric.buildActivity(LikeUsersActivity.class,
				new Intent().putExtra("ObjectId", "399999999999999")).setup();
		LikeUsersActivity likers = controller.get();
		// After the first page the list is expected to hold 26 entries.
		assertEquals(26, likers.items.size());
		// as the list does when scrolled to its end
		likers.loadPage(likers.items.size(), 25);
		Set<String> ids = new HashSet<String>();
		for (UserItem item : likers.items)
			ids.add(item.getId());
		assertEquals(30, ids.size());

		// The pause/resume/pause cycle checks that listeners added on resume are removed on each
		// pause, so the counts end up where they started.
		controller.pause().resume().pause().stop().destroy();
		assertEquals(friendsListeners, listeners(FriendsLoader.getInstance()).size());
		assertEquals(sync, listeners(FacebookPhotoSyncManager.getInstance()).size());
	}

	/**
	 * Reads the private "listeners" field of the given singleton through reflection; it throws if
	 * that class has no such field.
	 */
	private static List<?> listeners(Object owner) throws Exception {
		Field listeners = owner.getClass().getDeclaredField("listeners");
		listeners.setAccessible(true);
		return (List<?>) listeners.get(owner);
	}

	/** Signs Alex in against a Graph stand-in on a free port; the main screen then runs the sync. */
	private static MainActivity syncedMainActivity() throws Exception {
		// Port 0 makes the OS pick a free port. The socket is closed before GraphServer binds the
		// same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GraphServer.start(port, new File("stubs/data/graph.json"));
		// The graph.url system property points the app's Graph requests at the local server.
		System.setProperty("graph.url", "http://127.0.0.1:" + port + "/");
		AppSettings.getInstance().setLoginFacebookId(ME);
		// Sets up the current token that sign-in would give; comment sends the same "local-" token
		// string in its form body.
		AccessToken.setCurrentAccessToken(new AccessToken("local-" + ME, "app", ME,
				Arrays.asList("user_photos", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The app is treated as synced when the sync manager reports running, the friends loader
		// has finished and the task queue is empty.
		runUntil(() -> FacebookPhotoSyncManager.getInstance().isRunning() && !FriendsLoader.getInstance().isRunning()
				&& TaskManager.getInstance().isIdle());
		return main;
	}

	/** Alex comments on Facebook itself (the app's add-comment icons open Facebook). */
	private static void comment(String objectId, String message) throws Exception {
		// Writing to the output stream makes HttpURLConnection send a POST. The message is
		// form-encoded, so "And again" goes out as "And+again".
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + objectId + "/comments").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("access_token=local-" + ME + "&message=" + URLEncoder.encode(message, "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	/**
	 * Polls for up to 60 seconds and then runs one more idle, so work posted as the condition
	 * turned true still reaches the UI. It fails with "timed out" if the condition is still false.
	 */
	private static void runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.call() && System.currentTimeMillis() < end)
			idle();
		idle();
		assertTrue("timed out", done.call());
	}

	/**
	 * Each drawer item is compared with the label's resource id through Integer.equals, and every
	 * matching row is clicked.
	 */
	private static void drawerRow(MainActivity main, int label) throws Exception {
		ListView rows = (ListView) main.findViewById(R.id.main_menu_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i).equals(label))
				rows.performItemClick(null, i, i);
		idle();
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.getFragmentManager().findFragmentById(R.id.main_content).getView()
				.findViewById(R.id.view_list);
	}

	/**
	 * Returns -1 when no cell holds the id; the first test checks for that after the removal.
	 */
	private static int indexOf(GridView grid, String id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((ProjectSummary) grid.getAdapter().getItem(i)).getId().equals(id))
				return i;
		return -1;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(text(list.getAdapter().getView(i, null, list), R.id.view_name));
		return names;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The short sleep lets background threads move on before the main looper runs what they have
	 * posted.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
