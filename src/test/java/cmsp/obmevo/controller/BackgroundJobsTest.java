/*
 * Drives the app's screenless jobs under Robolectric with local Graph and backend servers, both
 * stopped after every test. Most tests start from SyncTestSupport with the temporary folder, set
 * settings or a database by hand, send broadcasts or call the job directly, and then wait with
 * runUntil on a condition over the database, ConfigManager or files the backend writes. The crash
 * tests replace the security manager or the default uncaught-exception handler and restore them in
 * finally. Assertions compare counts, names and settings with what the job should have left
 * behind.
 */
package cmsp.obmevo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.report.CrashReporter;
import cmsp.arvixe.report.DebugLogger;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.UserRequest;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.exception.MainThreadExceptionHandler;
import cmsp.sdk.forms.uncaughtDialog;
import cmsp.sdk.util.AndroidUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.BackendServer;
import stubserver.GraphServer;

/**
 * Jobs that run without a screen: catching up when the network returns, the friend-profile
 * loader, the usage totals sent after a sync, the per-user database reset and the crash screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundJobsTest {
	/**
	 * A new root per test, handed to SyncTestSupport.start and used for backend output.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServers() {
		GraphServer.stop();
		BackendServer.stop();
	}

	@Test
	public void missedCheckRunsTheSyncWhenTheNetworkReturns() throws Exception {
		// The JSON consumer passed here does nothing with what it gets.
		SyncTestSupport.start(tmp.getRoot(), json -> { });
		Application app = RuntimeEnvironment.getApplication();
		// a missed check seen before any sync has finished is kept for a later reconnect
		ConfigManager.getInstance2().setRequestTime(1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Still 1: the broadcast came before any finished sync, so the pending check was kept.
		assertEquals(1, ConfigManager.getInstance2().getRequestTime());
		ErrorReporter.getInstance().migrateDatabase(true);
		// A full sync runs first, so the reconnects below have a finished sync behind them; the
		// comment count taken next is the baseline.
		SyncTestSupport.syncAndWait();
		final ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
		final int comments = db.commentDao().countByObject("300000000000002");
		ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
		// Kept so the online network can be restored after the offline phase.
		NetworkInfo online = net.getActiveNetworkInfo();

		// offline at the check hour: the check is left for the reconnect
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(app.getPackageName() + ".action.ALARM_CHECK"));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The wait ends once the request time leaves Long.MAX_VALUE, the value the last assertion
		// expects after the check has run, which here shows the check was recorded as missed.
		SyncTestSupport.runUntil(() -> ConfigManager.getInstance2().getRequestTime() != Long.MAX_VALUE);
		// A new comment is posted to the Graph server from outside the app, so the sync that
		// follows has something new to store.
		post("300000000000002/comments", "message=Where%3F");

		shadowOf(net).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Back online, the reconnect must run the sync: the wait needs the new comment stored, the
		// sync manager running and the task manager idle.
		SyncTestSupport.runUntil(() -> db.commentDao().countByObject("300000000000002") == comments + 1
				&& FacebookPhotoSyncManager.getInstance().isRunning() && TaskManager.getInstance().isIdle());
		// Long.MAX_VALUE again, so the pending check was used up by the reconnect.
		assertEquals(Long.MAX_VALUE, ConfigManager.getInstance2().getRequestTime());
	}

	@Test
	public void friendLoaderFetchesPendingProfilesInBatchesAndDropsUnknownIds() throws Exception {
		SyncTestSupport.start(tmp.getRoot(), json -> { });
		// With the edge limit at 2, the four ids below are fetched two per batch.
		cmsp.sdk.util2.AppSettings.getInstance().putInt("Config.KEY_REQUEST_EDGE_LIMIT", 2);
		final ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
		// Four pending ids; the assertions check two of them and that none is left pending, so an
		// id the server doesn't answer for must be dropped rather than kept.
		db.userDao().addUserIds(Arrays.asList("100000000000002", "100000000000003", "100000000000009",
				"100000000000004"));
		// An AtomicInteger lets the anonymous listener count its runs; 2 is expected with four ids
		// at two per batch.
		final AtomicInteger stored = new AtomicInteger();
		FriendsLoader loader = FriendsLoader.getInstance().addListener(new cmsp.sdk.util.Action() {
			@Override
			public void run() {
				stored.incrementAndGet();
			}
		});

		// a first run that can't reach the Graph server ends and leaves the ids pending
		String graph = System.getProperty("graph.url");
		// Nothing is expected to listen on port 1, so every request of this first run fails to
		// connect.
		System.setProperty("graph.url", "http://127.0.0.1:1/");
		loader.start();
		// The wait needs the loader stopped and the task manager idle, so the second start begins
		// a new run.
		SyncTestSupport.runUntil(() -> !loader.isRunning() && TaskManager.getInstance().isIdle());
		// Restored before the second run, which then reaches the Graph server.
		System.setProperty("graph.url", graph);

		loader.start();
		SyncTestSupport.runUntil(() -> !loader.isRunning() && TaskManager.getInstance().isIdle());

		// The name comes from the Graph server's profile for this id.
		assertEquals("Bea Lind", db.userDao().findById("100000000000002").getName());
		assertFalse(db.userDao().findById("100000000000004").getName().isEmpty());
		// Nothing stays pending, including the id the first run could not fetch.
		assertTrue(db.userDao().listPending(10).isEmpty());
		assertEquals(2, stored.get());
	}

	@Test
	public void syncSendsTheChangedTotalsToTheBackend() throws Exception {
		SyncTestSupport.start(tmp.getRoot(), json -> { });
		File out = tmp.newFolder("backend");
		BackendServer backend = BackendServer.start(0, new File("stubs/data/config.json"), out);
		ServerUrls.setHostAndVersion("127.0.0.1:" + backend.getPort(), "obmevo");
		new UserRequest(UserRequest.LoginRequest.createLoginRequest(SyncTestSupport.ME, "local-" + SyncTestSupport.ME,
				"Alex Sample", "alex@example.org")).setCallback(ErrorReporter.getInstance().apiCallback).execute();
		// The wait needs the backend to have written this user's record and the login result to
		// report an album total of 0.
		SyncTestSupport.runUntil(() -> AppSettings.getInstance().getLoginResult().getAlbumTotal() == 0
				&& new File(out, "users/" + SyncTestSupport.ME + ".json").isFile());

		ErrorReporter.getInstance().migrateDatabase(true);
		// The migration and sync fill the database whose totals the backend should then receive.
		SyncTestSupport.syncAndWait();

		final File record = new File(out, "users/" + SyncTestSupport.ME + ".json");
		SyncTestSupport.runUntil(() -> {
			try {
				return read(record).get("LastCmd").getAsString().equals("UpdateTotal");
			} catch (JsonParseException | IllegalStateException e) {
				return false;
			}
		});
		JsonObject totals = read(record);
		ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
		// Each total the backend received must equal the matching count in the local database
		// after the sync.
		assertEquals(db.albumDao().countAll(), totals.get("AlbumTotal").getAsInt());
		assertEquals(db.likeDao().countAll(), totals.get("LikeTotal").getAsInt());
		assertEquals(db.commentDao().countAll(), totals.get("CommentTotal").getAsInt());
		assertEquals(db.likeDao().countFriends(), totals.get("LikeFriendTotal").getAsInt());
		assertEquals(db.commentDao().countFriends(), totals.get("CommentFriendTotal").getAsInt());
		assertEquals(db.userDao().count(), totals.get("FriendTotal").getAsInt());
		assertEquals(db.photoDao().countByType(2, 2), totals.get("TagPhotoTotal").getAsInt());
	}

	@Test
	public void outdatedDatabaseIsRebuiltKeepingOnlyTheProfileAndLoginId() throws Exception {
		SyncTestSupport.newProcess();
		// The app context is set first because the database path below is built from the files
		// directory it gives.
		AndroidUtils.setAppContext(RuntimeEnvironment.getApplication());
		AppSettings settings = AppSettings.getInstance();
		settings.setLoginFacebookId(SyncTestSupport.ME);
		settings.setProfile(new User(new JSONObject("{\"id\":\"" + SyncTestSupport.ME + "\",\"name\":\"Alex Sample\"}")));
		// Set to 9 before the rebuild and asserted as 5 after, so this setting is not carried
		// over.
		settings.setSliderDelaySecond(9);
		// a version 1 database: no Photo.Invalid, no Task.EdgeLimit
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				AndroidUtils.getFilesDirPath() + "/" + SyncTestSupport.ME + ".db", null);
		old.execSQL("create table Photo (_Id INTEGER PRIMARY KEY,Name TEXT)");
		old.execSQL("create table Task (_Id INTEGER PRIMARY KEY AUTOINCREMENT,Offset INTEGER,TaskCode INTEGER)");
		old.execSQL("insert into Task (Offset,TaskCode) values (?,?)", new Object[] {50, R.integer.GET_ALBUMS});
		// Schema version 1 is what marks this database as outdated.
		old.setVersion(1);
		old.close();

		ErrorReporter.getInstance().migrateDatabase(false);

		ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
		// Rebuilt at version 3, without the old task or any users, while the login id and profile
		// name are kept.
		assertEquals(3, db.getDatabase().getVersion());
		assertNull(db.taskDao().findByTaskCode(R.integer.GET_ALBUMS));
		assertEquals(0, db.userDao().count());
		assertEquals(5, settings.getSliderDelaySecond());
		assertEquals(SyncTestSupport.ME, settings.getFacebookId());
		assertEquals("Alex Sample", settings.getProfile().getName());
	}

	@Test
	public void uncaughtExceptionIsReportedAndOpensTheCrashScreen() throws Exception {
		for (Class<?> c : new Class<?>[] {CrashReporter.class, DebugLogger.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Application app = RuntimeEnvironment.getApplication();
		ErrorReporter.getInstance().initWithContext(app);
		File out = tmp.newFolder("backend");
		ServerUrls.setHostAndVersion("127.0.0.1:" + BackendServer.start(0, new File("stubs/data/config.json"), out)
				.getPort(), "obmevo");
		AppSettings.getInstance().setLoginFacebookId(SyncTestSupport.ME);
		ServerUrls.setUser(AppSettings.getInstance());
		SecurityManager before = System.getSecurityManager();
		// the handler ends the process after starting the screen; here that ends in a SecurityException
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// System.exit becomes an exception here, so the test process keeps running after
				// the handler.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			new MainThreadExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("grid lost its adapter"));
		} finally {
			// Restored in finally, because the handler is expected to end in the SecurityException
			// thrown above.
			System.setSecurityManager(before);
		}

		// Robolectric records started activities; the crash screen must be the next one.
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(uncaughtDialog.class.getName(), shown.getComponent().getClassName());
		// The screen gets the generic unknown-exception text, not the exception's own message.
		assertEquals(app.getString(R.string.message_unknown_exception), shown.getStringExtra("EXTRA_CRASHED_MESSAGE"));
		// the crash screen sends the stored reports
		Robolectric.buildActivity(uncaughtDialog.class, shown).setup();
		final File received = new File(out, "errors");
		SyncTestSupport.runUntil(() -> {
			File[] files = received.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				if (files[i].getName().endsWith("_ThreadException.txt")
						&& new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)
								.contains("grid lost its adapter"))
					return true;
			return false;
		});
	}

	@Test
	public void uncaughtExceptionBeforeSignInGoesOnToTheDefaultHandler() {
		// With no signed-in user, the handler must pass the exception on to the default handler
		// unchanged.
		ServerUrls.setUser(null);
		final Throwable[] passed = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The replacement handler only records the throwable it receives, so the assertion can
		// compare it with the one thrown.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed[0] = e);
		try {
			Throwable crash = new IllegalStateException("config not loaded");
			new MainThreadExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, passed[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private static JsonObject read(File file) throws Exception {
		// Throws if the file is not a JSON object, which the polling caller counts as not ready.
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	/** A POST to the Graph stand-in as the signed-in user, as another client would make it. */
	private static void post(String path, String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("graph.url") + path).openConnection();
		// setDoOutput makes the connection send a request body, so the form goes out as a POST.
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// The access token is local- plus the user id, the same form as the token used at
			// login.
			out.write((form + "&access_token=local-" + SyncTestSupport.ME).getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits for the answer; any code but 200 fails the
		// test.
		assertEquals(200, post.getResponseCode());
	}
}
