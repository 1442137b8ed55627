/*
 * Gives controller tests a signed-in starting state and a way to wait for work on the main looper.
 * start clears the controllers' singletons and writes an edited copy of graph.json into the test's
 * folder. It then serves that copy from GraphServer on a free port, sets graph.url and signs in
 * ME. runUntil pumps the main looper until a condition holds, and syncAndWait uses it to wait for
 * a sync. Tests call start first, because it sets graph.url, which SyncNotifierTest reads to reach
 * the server.
 */
package cmsp.obmevo.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cmsp.obmevo.project.AppSettings;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.GraphServer;

/**
 * Signs user 100000000000000 of stubs/data/graph.json in against a Graph stand-in on a free port,
 * serving a copy of the data file that a test may change.
 */
final class SyncTestSupport {
	static final String ME = "100000000000000";

	/** Drops the controllers' singletons, as a new process would start without them. */
	static void newProcess() throws Exception {
		// Each listed class must declare a static field named instance. If one lacks it,
		// getDeclaredField throws and the test fails.
		for (Class<?> c : new Class<?>[] {ErrorReporter.class, TaskManager.class, FacebookPhotoSyncManager.class,
				FriendsLoader.class, SyncNotifier.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// A null receiver is allowed here because the field is static.
			instance.set(null, null);
		}
	}

	static File start(File dir, Consumer<JsonObject> edit) throws Exception {
		newProcess();
		File data = new File(dir, "graph.json");
		JsonObject json = JsonParser.parseString(new String(
				Files.readAllBytes(new File("stubs/data/graph.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		// The edit is applied to the parsed tree before the file is written, so the server only
		// ever reads the changed copy.
		edit.accept(json);
		Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		int port;
		// Binding port 0 lets the system pick a free port. The socket is closed at once, so only
		// the number is kept for GraphServer.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GraphServer.start(port, data);
		System.setProperty("graph.url", "http://127.0.0.1:" + port + "/");

		// Runs after graph.url is set and the server is up.
		ErrorReporter.getInstance().initWithContext(RuntimeEnvironment.getApplication());
		AppSettings.getInstance().setLoginFacebookId(ME);
		// The token value "local-" + ME is the same one the tests use when they post to the server
		// directly.
		AccessToken.setCurrentAccessToken(new AccessToken("local-" + ME, "app", ME,
				Arrays.asList("user_photos", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
				null, null));
		return data;
	}

	/** Runs the main looper (task results arrive there) until done holds, at most a minute. */
	static void runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// The condition is checked before each round of idle and sleep, so a condition that
		// already holds costs no wait.
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Checked once more after the loop, so a timeout fails here with "timed out" instead of
		// letting the caller go on.
		assertTrue("timed out", done.call());
	}

	static void syncAndWait() throws Exception {
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A sync counts as done when the sync manager reports running, FriendsLoader is
				// not running, and TaskManager has nothing left.
				return FacebookPhotoSyncManager.getInstance().isRunning()
						&& !FriendsLoader.getInstance().isRunning()
						&& TaskManager.getInstance().isIdle();
			}
		});
	}

	private SyncTestSupport() {
	}
}
