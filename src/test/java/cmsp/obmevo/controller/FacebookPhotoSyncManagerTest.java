package cmsp.obmevo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.ii.R;
import cmsp.sdk.util.BiCallback;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.GraphServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FacebookPhotoSyncManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		GraphServer.stop();
	}

	@Test
	public void syncAfterSignInFillsEveryTableAndEnds() throws Exception {
		// Album 3 gets four likes and photo 1 three, so with three likes per object only the album
		// (fetched once, unlike photos that are also covers or tagged) is left to the full loader.
		SyncTestSupport.start(tmp.getRoot(), json -> {
			JsonObject likes = json.getAsJsonObject("likes");
			likes.getAsJsonArray("300000000000001").remove(0);
			for (String user : new String[] {"100000000000002", "100000000000003", "100000000000005"})
				likes.getAsJsonArray("200000000000003").add(user);
		});
		// Pages of two, so every list needs more than one request.
		cmsp.sdk.util2.AppSettings.getInstance().putInt("Config.KEY_REQUEST_EDGE_LIMIT", 2)
				.putInt("Config.KEY_REQUEST_LIKE_LIMIT", 3);

		ErrorReporter.getInstance().migrateDatabase(true);
		SyncTestSupport.syncAndWait();

		ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
		assertEquals(3, db.albumDao().countAll());
		assertEquals(8, db.photoDao().countByType(3, 2));
		assertEquals(5, db.photoDao().countByType(2, 2));
		assertEquals(8, db.countRows("Tag"));
		assertEquals(17, db.likeDao().countAll());
		assertEquals(4, db.likeDao().countByObject("200000000000003"));
		assertEquals(7, db.commentDao().countAll());
		assertEquals(5, db.commentDao().countFriends());
		assertEquals(5, db.userDao().count());
		assertEquals("Bea Lind", db.userDao().findById("100000000000002").getName());
		assertTrue(db.taskDao().findAllByTaskCode(R.integer.GET_ALBUMS).isEmpty());
		assertTrue(db.taskDao().findAllByTaskCode(R.integer.GET_MY_PHOTOS).isEmpty());

		// full loads that fail still end their loaders; what is left loads in the next sync
		db.getDatabase().execSQL("update Album set LikeIsFull=0, CommentIsFull=0 where _Id=?",
				new Object[] {"200000000000003"});
		System.setProperty("graph.url", "http://127.0.0.1:1/");
		final List<Object> ended = new ArrayList<Object>();
		BiCallback done = new BiCallback() {
			@Override
			public void onResult(Object loader, Object result) {
				ended.add(loader);
			}
		};
		new CommentsLoader(done).start();
		new LikesLoader(done).start();
		SyncTestSupport.runUntil(() -> ended.size() == 2 && TaskManager.getInstance().isIdle());
	}
}
