/*
 * Runs single Graph tasks against GraphServer on the fixed port 18181, with user 100000000000000
 * signed in. Each test calls run, which sets callbacks that store the result or exception in
 * outcome and pumps the main looper until one arrives. The tests check stored album counts, how a
 * graph.maxObjects limit is classified, likes and comments stored for photos fetched by id, and
 * that describe does not post a comment a second time.
 */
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
import cmsp.obmevo.graph.FeedPost;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.util.BiCallback;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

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

	/**
	 * A one-element slot the callbacks write into. Null means no callback has arrived yet.
	 */
	private final Object[] outcome = new Object[1];

	@Before
	public void setUp() throws Exception {
		// Set before any task runs, so the tasks reach the local server.
		System.setProperty("graph.url", "http://127.0.0.1:" + PORT + "/");
		GraphServer.start(PORT, new File("stubs/data/graph.json"));
		AppSettings.getInstance().setLoginFacebookId(USER);
		AccessToken.setCurrentAccessToken(new AccessToken("local-" + USER, null, USER,
				Arrays.asList("user_photos", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null));
	}

	@After
	public void tearDown() {
		GraphServer.stop();
		// Cleared so that the limit set in one test does not reach the server of the next.
		System.clearProperty("graph.maxObjects");
	}

	@Test
	public void albumPageIsStoredWithItsLikeAndCommentCounts() throws Exception {
		run(new GetAlbumsTask(R.integer.GET_ALBUMS, 0, 25, 50, 50));
		// Joining with "" puts the exception text into the failure message when the task failed.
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
		// The property is set between stopping and starting the server, so the restarted server is
		// the one that sees the limit of 3.
		System.setProperty("graph.maxObjects", "3");
		GraphServer.start(PORT, new File("stubs/data/graph.json"));

		run(new GetAlbumsTask(R.integer.GET_ALBUMS, 0, 25, 50, 50));
		assertTrue("" + outcome[0], outcome[0] instanceof FacebookException);
		// The task's error must be the kind that FacebookException.isTooManyRequest accepts.
		assertTrue(FacebookException.isTooManyRequest((Exception) outcome[0]));
	}

	@Test
	public void photosFetchedByIdBringTheirLikesAndCommentsUpToTheLimits() throws Exception {
		run(new FetchPhotosTask(R.integer.GET_COVER_IDS, Arrays.asList("300000000000001"), 25, 25));
		assertTrue("" + outcome[0], outcome[0] instanceof TaskResult);

		// These are the likes and comments that graph.json holds for photo 300000000000001, all
		// within the limits of 25.
		assertEquals(4, ErrorReporter.getInstance().getDatabase().likeDao().countByObject("300000000000001"));
		assertEquals(3, ErrorReporter.getInstance().getDatabase().commentDao().countByObject("300000000000001"));
	}

	@Test
	public void commentIsPostedOnceAndDescribingItsTaskDoesNotPostItAgain() throws Exception {
		final CreateCommentTask create = new CreateCommentTask("300000000000002", "The north one");
		run(create);
		assertTrue("" + outcome[0], outcome[0] instanceof TaskResult);
		// describe runs on its own thread and is joined, so any request it made has finished
		// before the comments are read.
		Thread describe = new Thread(new Runnable() {
			@Override
			public void run() {
				create.describe();
			}
		});
		describe.start();
		describe.join();

		// Reset so that run waits for the new request's result rather than returning at once.
		outcome[0] = null;
		run(new PhotoCommentsRequest("300000000000002", 0, 25));
		List<?> comments = (List<?>) ((TaskResult) outcome[0]).getFbResults();
		// Two comments means the one posted above was stored once and describe added nothing. The
		// new comment is second in the list.
		assertEquals(2, comments.size());
		assertEquals("The north one", ((FeedPost) comments.get(1)).getMessage());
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
		// Waits at most 60 seconds. On a timeout it returns quietly, leaving outcome[0] null for
		// the caller's assertions.
		for (long end = System.currentTimeMillis() + 60000; outcome[0] == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
