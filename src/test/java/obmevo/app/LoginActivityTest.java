/*
 * Robolectric tests of the login screen with GraphServer on fixed port 18181 and BackendServer on
 * its default port, both started before each test and stopped after it. The tests cover a first
 * sign-in, an automatic sign-out when the backend config's FacebookAppId changes, and
 * NetworkRetryHandler waiting for a connection. Each wait polls the main looper for up to 60
 * seconds.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.download.NetworkRetryHandler;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;
import stubserver.GraphServer;

/**
 * Signing in from the login screen with the stand-in servers running in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * graph.url is set to this port before the server starts, so the login screen's first Graph
	 * request reaches it.
	 */
	private static final int GRAPH_PORT = 18181;

	@Before
	public void setUp() throws Exception {
		System.setProperty("graph.url", "http://127.0.0.1:" + GRAPH_PORT + "/");
		GraphServer.start(GRAPH_PORT, new File("stubs/data/graph.json"));
		BackendServer.start(BackendServer.DEFAULT_PORT, new File("stubs/data/config.json"), new File("target/login-test-backend"));
	}

	@After
	public void tearDown() {
		GraphServer.stop();
		BackendServer.stop();
	}

	@Test
	public void signInOpensMainScreenWithTheUsersProfile() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View signIn = activity.findViewById(R.id.activity_login_sign_in);
		// Waits until the sign-in button is visible, or until 60 seconds have passed.
		for (long end = System.currentTimeMillis() + 60000; signIn.getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end; )
			idle();
		assertEquals(View.VISIBLE, signIn.getVisibility());

		signIn.performClick();
		Intent next = null;
		// getNextStartedActivity returns null until the screen starts one, so the loop keeps
		// reading it.
		for (long end = System.currentTimeMillis() + 60000; (next = shadowOf(activity).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end; )
			idle();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("100000000000000", AppSettings.getInstance().getFacebookId());
		assertEquals("Alex Sample", AppSettings.getInstance().getProfile().getName());
	}

	@Test
	public void aChangedFacebookAppIdInTheConfigSignsTheUserOut() throws Exception {
		// The saved id and current token use the same app id that config.json holds, so the first
		// LoginActivity goes on to MainActivity by itself.
		AppSettings.getInstance().setLoginFacebookId("100000000000000");
		AccessToken.setCurrentAccessToken(new AccessToken("local-100000000000000", "1000000000000001", "100000000000000",
				Arrays.asList("user_photos", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null));
		// the same id as at the last start: signed in by itself
		LoginActivity same = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 60000; (next = shadowOf(same).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end; )
			idle();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		File changed = new File("target/login-test-changed-config.json");
		// The edit is an exact text replacement, so it changes nothing unless config.json spells
		// that line with exactly this spacing. The backend is then restarted with the edited copy.
		Files.write(changed.toPath(), new String(Files.readAllBytes(new File("stubs/data/config.json").toPath()),
				StandardCharsets.UTF_8).replace("\"FacebookAppId\": \"1000000000000001\"", "\"FacebookAppId\": \"1000000000000009\"")
				.getBytes(StandardCharsets.UTF_8));
		BackendServer.stop();
		BackendServer.start(BackendServer.DEFAULT_PORT, changed, new File("target/login-test-backend"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View signIn = login.findViewById(R.id.activity_login_sign_in);
		for (long end = System.currentTimeMillis() + 60000; signIn.getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end; )
			idle();
		assertEquals(View.VISIBLE, signIn.getVisibility());
		// With the changed id, no activity is started, and both the token and the saved Facebook
		// id are cleared.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(AccessToken.getCurrentAccessToken());
		assertNull(AppSettings.getInstance().getFacebookId());
	}

	@Test
	public void theOfflineCheckRunsAgainAfterAReconnectAndStopsWhenDisposed() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A one-element array lets the lambda count its calls, because a captured local int cannot
		// be changed.
		final int[] calls = {0};
		NetworkRetryHandler.ServerCallback callback = host1 -> calls[0]++;
		NetworkRetryHandler checker = new NetworkRetryHandler(host, "127.0.0.1:18082");
		// The network is taken offline before retryWhenConnected so that the check has to wait.
		// Bringing it back online should produce exactly one call.
		shadowOf(network).setActiveNetworkInfo(null);
		checker.retryWhenConnected(callback);
		shadowOf(network).setActiveNetworkInfo(online);
		for (long end = System.currentTimeMillis() + 60000; calls[0] == 0 && System.currentTimeMillis() < end; )
			idle();
		assertEquals(1, calls[0]);

		// offline again: a new check starts, and disposing stops it
		shadowOf(network).setActiveNetworkInfo(null);
		checker.retryWhenConnected(callback);
		// dispose runs before the network returns. After a 2.5 second wait the count still being 1
		// shows that the second check never fired.
		checker.dispose();
		shadowOf(network).setActiveNetworkInfo(online);
		Thread.sleep(2500);
		idle();
		assertEquals(1, calls[0]);
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(25);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
