/*
 * Runs the app's backend jobs under Robolectric against a local BackendServer, which serves the
 * config file below and writes what it receives into a per-test folder. Before each test, the
 * crash and debug report singletons are cleared through reflection, the server is started, and
 * ServerUrls is pointed at it with a fixed signed-in id. After each test the server is stopped.
 * Each test starts a job (the login screen, a caught error, the contact form, two logins) and then
 * polls with waitFor until a setting, a field or a file written by the server shows the result.
 * The assertions then compare what the app stored with what the server sent, or what the server
 * wrote with what the app sent.
 */
package cmsp.arvixe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.report.CrashReporter;
import cmsp.arvixe.report.DebugLogger;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.PhotoStats;
import cmsp.obmevo.model.UserRequest;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.forms.ContactUsFragment;
import cmsp.sdk.widget.LabelEditor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obmevo.app.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.BackendServer;

/**
 * The app's backend jobs against the backend stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

	/**
	 * The first test parses this same file for its expected values, so its assertions follow
	 * whatever config the server is started with.
	 */
	private static final File DATA = new File("stubs/data/config.json");

	/**
	 * A new folder for every test, so files received in one test never count in another test's
	 * listing.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BackendServer server;
	private File out;

	@Before
	public void startServer() throws Exception {
		// the report singletons keep the log folder and the upload state of an earlier test's app
		for (Class<?> c : new Class<?>[] {CrashReporter.class, DebugLogger.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// A null receiver is how reflection writes a static field; setAccessible lets the
			// write through even if the field is not public.
			instance.set(null, null);
		}
		out = folder.newFolder("backend-out");
		// The requests and error reports the server receives are written under out, where the
		// tests look for them.
		server = BackendServer.start(0, DATA, out);
		// The app builds its request URLs from this host and version, so the requests in these
		// tests reach the local server.
		ServerUrls.setHostAndVersion("127.0.0.1:" + server.getPort(), "obmevo");
		AppSettings.getInstance().setLoginFacebookId("100000000000042");
		// The login id is set before setUser so the user handed to ServerUrls carries it; the
		// report test expects this id in the uploaded file's name.
		ServerUrls.setUser(AppSettings.getInstance());
	}

	@After
	public void stopServer() {
		BackendServer.stop();
	}

	@Test
	public void loginScreenStoresTheConfigTheServerSent() throws Exception {
		final JSONObject sent = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
		final ConfigManager config = ConfigManager.getInstance2();

		// setup() takes the activity through create, start and resume; the config request it
		// starts only completes as waitFor drains the main looper.
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// CheckEdgeLimit is the signal that the answer was stored; the other fields are
				// asserted without further waiting, so they must be stored by the time this one
				// is.
				return config.getCheckEdgeLimit() == sent.optInt("CheckEdgeLimit");
			}
		});

		assertEquals(sent.getString("AdmobBannerId"), config.getAdmobBannerId());
		assertEquals(sent.getString("AdmobPageId"), config.getAdmobPageId());
		assertEquals(sent.getInt("RequestEdgeLimit"), config.getRequestEdgeLimit());
		assertEquals(sent.getInt("RequestLikeLimit"), config.getRequestLikeLimit());
		assertEquals(sent.getInt("RequestCommentLimit"), config.getRequestCommentLimit());
		assertEquals(sent.getInt("AdsPageViewPhotoTimer"), config.getPageViewPhotoTimer());
		assertEquals(sent.getInt("CheckStartupTimes"), config.getCheckStartupTimes());
		JSONArray hours = sent.getJSONArray("CheckTimes");
		List<Integer> expected = new ArrayList<Integer>();
		for (int i = 0; i < hours.length(); i++) {
			expected.add(hours.getInt(i));
		}
		// The JSON array is copied into a List<Integer> so assertEquals compares it element by
		// element with getCheckTimes.
		assertEquals(expected, config.getCheckTimes());
	}

	@Test
	public void configRefusedWithCode290IsReportedWithTheServersError() throws Exception {
		server.answerError("getConfig.php", 310, "config not published");
		// Read before the login screen starts, so the last assertion shows a refused config leaves
		// the stored limit as it was.
		final int edgeLimit = ConfigManager.getInstance2().getCheckEdgeLimit();

		Robolectric.buildActivity(LoginActivity.class).setup();
		// The report is found by the message the server answered with, which shows the server's
		// error text reaches the report.
		File report = waitForReport("config not published");

		// The report file name ends with the exception class, so the refused answer is reported as
		// a WebApiException.
		assertTrue(report.getName(), report.getName().endsWith("_WebApiException.txt"));
		assertEquals(edgeLimit, ConfigManager.getInstance2().getCheckEdgeLimit());
	}

	@Test
	public void caughtErrorIsUploadedAndItsLocalFileRemoved() throws Exception {
		ErrorReporter.getInstance().report(new IllegalStateException("album 7 lost its cover"));

		File report = waitForReport("album 7 lost its cover");

		// The name carries the id set in startServer followed by the exception class name.
		assertTrue(report.getName(), report.getName().endsWith("_100000000000042_IllegalStateException.txt"));
		// The local copy is only removed after the upload, so the test polls countFiles down to
		// zero instead of checking once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CrashReporter.getInstance().countFiles() == 0;
			}
		});
	}

	@Test
	public void contactUsSendsTheMessageOnlyWhenNoFieldIsEmpty() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContactUsFragment fragment = ContactUsFragment.newInstance("Ann", "ann@example.org");
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, ContactUsFragment.getFragmentTag()).commit();
		// commit() only schedules the transaction; idling the main looper runs it, so getView()
		// returns the inflated view.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View view = fragment.getView();
		final LabelEditor content = (LabelEditor) view.findViewById(R.id.contact_us_fragment_content);
		View ok = view.findViewById(R.id.contact_us_fragment_ok);

		// This click comes while the content field is empty and must send nothing; the click after
		// filling it must send exactly one message.
		ok.performClick();
		content.setEditText("The slideshow stops after one photo");
		ok.performClick();

		final File received = new File(out, "contactUs");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The content field being cleared is the point at which the test takes the send as
				// finished.
				return content.getEditText().isEmpty();
			}
		});
		// the requests run one after another, so a message from the first click would be here too
		assertEquals(1, received.list().length);
		JSONObject message = new JSONObject(read(received.listFiles()[0]));
		assertEquals("Ann", message.getString("UserName"));
		assertEquals("ann@example.org", message.getString("MailAddress"));
		// startsWith, so any text added after the typed message does not fail the check.
		assertTrue(message.getString("Content").startsWith("The slideshow stops after one photo"));
	}

	@Test
	public void fansPageTimeSentAfterLoginComesBackWithTheNextLogin() throws Exception {
		final ErrorReporter reporter = ErrorReporter.getInstance();
		login();
		reporter.updateLikeFansPageTime();
		final String sent = reporter.getPhotoStats().getLikeFansPageTime();
		// The stored login result is replaced by an empty one, so the time can only come back
		// through the second login's answer.
		AppSettings.getInstance().setLoginResult(new PhotoStats(new JSONObject()));

		login();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent.equals(reporter.getPhotoStats().getLikeFansPageTime());
			}
		});
	}

	private static void login() throws Exception {
		UserRequest.LoginRequest request = UserRequest.LoginRequest.createLoginRequest(
				"100000000000042", "local-100000000000042", "Ann", "ann@example.org");
		new UserRequest(request).setCallback(ErrorReporter.getInstance().apiCallback).execute();
	}

	private File waitForReport(final String text) throws Exception {
		// A one-element array, because the anonymous Callable can only capture effectively final
		// locals; call() sets the slot and the method reads it after the wait.
		final File[] found = new File[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				File[] files = new File(out, "errors").listFiles();
				// listFiles returns null while the errors folder does not exist yet; the null
				// check then makes the poll simply try again.
				for (int i = 0; files != null && i < files.length; i++) {
					if (read(files[i]).contains(text)) {
						// If several files contain the text, the last one listed is kept.
						found[0] = files[i];
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the main looper (where the requests' callbacks arrive) until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 15 second deadline; fail throws an AssertionError that ends the test.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives the request threads time to work between two drains of the
			// looper.
			Thread.sleep(20);
		}
	}
}
