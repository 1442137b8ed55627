/*
 * Drives the main screen's start-up prompts end to end under Robolectric. signedIn starts a
 * BackendServer on a temporary folder, logs the fixed user in through it, waits until both the
 * server's record and the main-thread login result exist, and installs a store package. Each test
 * then launches MainActivity one or more times, clicks the dialog or menu row it expects and reads
 * the intent that was started. Tests that change a prompt time also use waitForBackend to wait
 * until the server's user record shows the matching command and value.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import cmsp.arvixe.api.ServerUrls;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.PhotoStats;
import cmsp.obmevo.model.UserRequest;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.AppStoreInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONException;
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
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

/**
 * The main screen's start-up prompts (support us, the fans page, a newer version) with store apps
 * and the Facebook app installed on the device, and the backend stand-in keeping the prompt times.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupPromptsTest {

	/**
	 * Login id of the signed-in user, also the name of the backend's record file that
	 * waitForBackend reads.
	 */
	private static final String ME = "100000000000000";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Folder of per-user records under the backend's output folder; set in signedIn before any
	 * waitForBackend call.
	 */
	private File users;

	@Before
	public void signedIn() throws Exception {
		File out = folder.newFolder("backend");
		users = new File(out, "users");
		BackendServer server = BackendServer.start(0, new File("stubs/data/config.json"), out);
		// The port is read back from the started server, so every API call in the test goes to
		// this local backend.
		ServerUrls.setHostAndVersion("127.0.0.1:" + server.getPort(), "obmevo");
		AppSettings.getInstance().setLoginFacebookId(ME);
		AppSettings.getInstance().setProfile(new User(new JSONObject(
				"{\"id\":\"" + ME + "\",\"name\":\"Alex Sample\",\"gender\":\"male\"}")));
		new UserRequest(UserRequest.LoginRequest.createLoginRequest(ME, "local-" + ME, "Alex Sample", "alex@example.org"))
				.setCallback(ErrorReporter.getInstance().apiCallback).execute();
		// The login call runs asynchronously, so the test blocks here until the backend record's
		// LastCmd reads Login.
		waitForBackend("Login");
		// the answer is stored on the main thread
		for (long end = System.currentTimeMillis() + 60000; cmsp.sdk.util2.AppSettings.getInstance()
				.getString("LoginResult") == null && System.currentTimeMillis() < end; ) {
			// Runs main-looper tasks 20 ms at a time so the posted login result can be stored; the
			// loop gives up silently after 60 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Gives the store chooser an entry; the first test expects exactly one item in it.
		install("com.android.vending", 1);
	}

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void secondLaunchAsksForSupportAndOpensThePickedStore() throws Exception {
		launch();
		// The first launch after sign-in shows no dialog, so the support prompt needs a second
		// launch.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		launch();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, shadowOf(chooser).getItems().length);
		shadowOf(chooser).clickOnItem(0);

		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=cmsp.obmevo.ii", store.getDataString());
		String time = ErrorReporter.getInstance().getPhotoStats().getSupportUsTime();
		// Clicking a store replaces the "stop" marker with a time, and the backend must end up
		// storing that same value.
		assertNotEquals("stop", time);
		assertEquals(time, waitForBackend("UpdateSupportUsTime").getString("SupportUsTime"));
	}

	@Test
	public void fansPagePromptOpensThePageInTheFacebookApp() throws Exception {
		install("com.facebook.katana", 6590638);
		PhotoStats state = ErrorReporter.getInstance().getPhotoStats();
		// With the support prompt marked "stop" in the stored login result, the second launch
		// shows the fans page prompt instead.
		state.setSupportUsTime("stop");
		AppSettings.getInstance().setLoginResult(state);

		launch();
		MainActivity main = launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.confirm_goto_app_page),
				shadowOf(prompt).getMessage().toString());
		// Until the button is clicked the fans page time still reads "stop"; the click replaces it
		// with a time.
		assertEquals("stop", ErrorReporter.getInstance().getPhotoStats().getLikeFansPageTime());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The page is started from the activity, so its shadow holds the intent and not the
		// application's.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("fb://webview/?url=https://www.facebook.com/" + ConfigManager.getInstance2().getFansPageId(),
				page.getDataString());
		String time = ErrorReporter.getInstance().getPhotoStats().getLikeFansPageTime();
		assertNotEquals("stop", time);
		assertEquals(time, waitForBackend("UpdateLikeFansPageTime").getString("LikeFansPageTime"));
	}

	@Test
	public void fansPageRowOpensTheBrowserWithAnOldFacebookApp() throws Exception {
		install("com.facebook.katana", 6590637);
		MainActivity main = launch();

		ListView rows = (ListView) main.findViewById(R.id.main_menu_list);
		// Menu adapter items are string resource ids, so the fans page row is found by comparing
		// each one with the resource id.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i).equals(R.string.main_menu_fans_page))
				rows.performItemClick(null, i, i);

		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.facebook.com/" + ConfigManager.getInstance2().getFansPageId(), page.getDataString());
	}

	@Test
	public void newerVersionInTheConfigOpensTheStoreChooser() throws Exception {
		JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/config.json").toPath()),
				StandardCharsets.UTF_8));
		// The unchanged config is loaded first, and with it a launch shows no update dialog.
		ConfigManager.getInstance2().loadConfig(config);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// put changes the same config object, so only AppVersion differs from the first load.
		ConfigManager.getInstance2().loadConfig(config.put("AppVersion", "1.0.1"));
		launch();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.have_new_version),
				shadowOf(chooser).getTitle().toString());
		shadowOf(chooser).clickOnItem(0);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=cmsp.obmevo.ii", store.getDataString());
	}

	@Test
	public void storeLinkWithAnEncodedCharacterOpensAsGiven() throws Exception {
		// The %20 must reach the intent unchanged, so the link is used as given and not
		// re-encoded.
		String url = "https://store.example.org/app?id=cmsp.obmevo.ii&ref=menu%20support";
		AndroidUtils.openStoreLink(new AppStoreInfo(new JSONObject()
				.put("PackageName", "org.example.appstore").put("Name", "Example Store").put("Url", url)));
		assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	private static MainActivity launch() {
		// setup creates, starts and resumes the activity; the 500 ms idle then lets prompts posted
		// during start-up appear.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return main;
	}

	private static void install(String packageName, int versionCode) {
		// Registers a fake installed package whose version code the app can read.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The backend's record of the user once its last command is cmd. */
	private JSONObject waitForBackend(String cmd) throws Exception {
		// Record file named by the user id under the backend's users folder.
		File record = new File(users, ME + ".json");
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// A missing file gives an empty string, which fails to parse, so the loop keeps
			// waiting.
			String text = record.exists() ? new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8) : "";
			JSONObject user = null;
			try {
				user = new JSONObject(text);
			} catch (JSONException e) {
				// empty or cut short while the server rewrites it
			}
			// Only a record whose last command matches is returned, so a record left by an earlier
			// call such as Login is not taken.
			if (user != null && cmd.equals(user.optString("LastCmd")))
				return user;
			// Keeps main-looper work running so callbacks that send the next request can fire
			// while the test waits.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// After 15 s the test fails here; the return below only satisfies the compiler.
		fail("backend did not get " + cmd);
		return null;
	}
}
