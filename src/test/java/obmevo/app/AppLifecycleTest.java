/*
 * Starts MainActivity under Robolectric with a signed-in user set through AppSettings and the
 * current AccessToken. It then checks low-memory reporting, Back-to-exit and sign-out. The
 * reporting test runs a BackendServer on a free port, points the loaded config's ApiServer at it,
 * and polls the server's output folder for the report file. Process death is read from
 * ShadowProcess, and drawer rows are clicked by matching their string resource ids.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;

import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.report.CrashReporter;
import cmsp.arvixe.report.DebugLogger;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.exception.MainThreadExceptionHandler;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * The app's start-up, leaving it and signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

	/**
	 * Serves as the signed-in user id and as part of the expected report file name.
	 */
	private static final String ME = "100000000000000";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		// Runs after every test, including those that never started a server.
		BackendServer.stop();
	}

	@Test
	public void lowMemoryOnTheMainScreenIsReportedToTheConfiguredServer() throws Exception {
		// Both singletons are cleared so they are rebuilt for this test's app and config instead
		// of keeping an earlier test's state.
		for (Class<?> c : new Class<?>[] {CrashReporter.class, DebugLogger.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		File out = folder.newFolder("backend");
		File data = new File("stubs/data/config.json");
		// Port 0 lets the server take a free port, which getPort reads back for the config.
		BackendServer server = BackendServer.start(0, data, out);
		// the config's ApiServer overrides the host the app is built with
		ConfigManager.getInstance2().loadConfig(new JSONObject(new String(Files.readAllBytes(data.toPath()),
				StandardCharsets.UTF_8)).put("ApiServer", "127.0.0.1:" + server.getPort()));
		// a new process starts with the stored config; reporting is on once the main screen is up
		ServerUrls.setUser(null);
		appMain app = (appMain) RuntimeEnvironment.getApplication();
		// onCreate is run by hand after the config is loaded, so start-up sees the patched
		// ApiServer. It must install MainThreadExceptionHandler as the default handler.
		app.onCreate();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MainThreadExceptionHandler);
		mainActivity();

		app.onLowMemory();
		File report = new File(out, "errors");
		// Polls for up to 15 seconds. Each pass drains the main looper and then sleeps 20 ms of
		// real time, so both posted work and other threads can advance.
		long end = System.currentTimeMillis() + 15000;
		while (!reportIn(report, "_" + ME + "_MemoryException.txt")) {
			if (System.currentTimeMillis() > end)
				fail("no report reached the backend");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void secondBackWithinTwoSecondsOrExitRowEndsTheProcess() throws Exception {
		MainActivity main = mainActivity();

		main.onBackPressed();
		assertEquals(main.getString(R.string.message_press_click_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// the window has closed: this Back only arms it again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Forgets the earlier kill so the exit-row check cannot pass because of the Back presses.
		ShadowProcess.clearKilledProcesses();
		drawerRow(main, R.string.main_menu_exit);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void signOutClearsTheSessionAndReturnsToLogin() throws Exception {
		MainActivity main = mainActivity();

		drawerRow(main, R.string.main_menu_logout);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(AppSettings.getInstance().getFacebookId());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	private static boolean reportIn(File folder, String ending) {
		// list() is null while the errors folder does not exist yet, which counts as no report.
		String[] names = folder.list();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].endsWith(ending))
				return true;
		return false;
	}

	private static MainActivity mainActivity() throws Exception {
		AppSettings.getInstance().setLoginFacebookId(ME);
		AppSettings.getInstance().setProfile(new User(new JSONObject(
				"{\"id\":\"" + ME + "\",\"name\":\"Alex Sample\",\"gender\":\"male\"}")));
		AccessToken.setCurrentAccessToken(new AccessToken("local-" + ME, "app", ME,
				Arrays.asList("user_photos", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs 500 ms of looper time so start-up work posted during setup is done before the
		// caller acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return main;
	}

	private static void drawerRow(MainActivity main, int label) {
		ListView rows = (ListView) main.findViewById(R.id.main_menu_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i).equals(label))
				rows.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
