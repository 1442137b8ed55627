package cmsp.obmevo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.dao.Album;
import cmsp.obmevo.exception.FacebookException;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.util.BiCallback;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GraphServer;

/**
 * Graph tasks run against the Graph stand-in server (stubs/data/graph.json) started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphTasksTest {

	private static final int PORT = 18181;
	private static final String USER = "100000000000000";

	private final Object[] outcome = new Object[1];

	@Before
	public void setUp() throws Exception {
		System.setProperty("graph.url", "http://127.0.0.1:" + PORT + "/");
		GraphServer.start(PORT, new File("stubs/data/graph.json"));
		AppSettings.getInstance().setLoginFacebookId(USER);
		AccessToken.setCurrentAccessToken(new AccessToken("local-" + USER, null, USER,
				Arrays.asList("user_photos", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null));
	}

	@After
	public void tearDown() {
		GraphServer.stop();
		System.clearProperty("graph.maxObjects");
	}

	@Test
	public void albumPageIsStoredWithItsLikeAndCommentCounts() throws Exception {
		run(new GetAlbumsTask(R.integer.GET_ALBUMS, 0, 25, 50, 50));
		assertTrue("" + outcome[0], outcome[0] instanceof TaskResult);

		Album holidays = ErrorReporter.getInstance().getDatabase().albumDao().findById("200000000000001");
		assertNotNull(holidays);
		assertEquals("Holidays", holidays.getName());
		assertEquals(3, holidays.photoCount());
		assertEquals(2, holidays.likeCount());
		assertEquals(1, holidays.commentCount());
	}

	@Test
	public void tooMuchDataErrorIsRecognisedForTheBackOff() throws Exception {
		GraphServer.stop();
		System.setProperty("graph.maxObjects", "3");
		GraphServer.start(PORT, new File("stubs/data/graph.json"));

		run(new GetAlbumsTask(R.integer.GET_ALBUMS, 0, 25, 50, 50));
		assertTrue("" + outcome[0], outcome[0] instanceof FacebookException);
		assertTrue(FacebookException.isTooManyRequest((Exception) outcome[0]));
	}

	private void run(FacebookTask task) throws InterruptedException {
		task.setSuccessCallback(new BiCallback<BaseTask, TaskResult>() {
			@Override
			public void onResult(BaseTask t, TaskResult result) {
				outcome[0] = result;
			}
		});
		task.setErrorCallback(new BiCallback<BaseTask, Exception>() {
			@Override
			public void onResult(BaseTask t, Exception e) {
				outcome[0] = e;
			}
		});
		task.execute();
		for (long end = System.currentTimeMillis() + 60000; outcome[0] == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
