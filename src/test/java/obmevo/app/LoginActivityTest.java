package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;

import java.io.File;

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
		for (int i = 0; i < 200 && signIn.getVisibility() != View.VISIBLE; i++)
			idle();
		assertEquals(View.VISIBLE, signIn.getVisibility());

		signIn.performClick();
		Intent next = null;
		for (int i = 0; i < 200 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++)
			idle();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("100000000000000", AppSettings.getInstance().getFacebookId());
		assertEquals("Alex Sample", AppSettings.getInstance().getProfile().getName());
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(25);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
