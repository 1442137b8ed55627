package cmsp.obmevo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cmsp.obmevo.dao.PhotoDao;
import cmsp.obmevo.graph.Photo;
import cmsp.obmevo.task.FetchSinglePhotoTask;
import cmsp.obmevo.task.FetchUserTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubserver.GraphServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		GraphServer.stop();
	}

	@Test
	public void photoTheGraphNoLongerHasIsRemovedLocally() throws Exception {
		SyncTestSupport.start(tmp.getRoot(), json -> json.getAsJsonObject("photos").remove("300000000000003"));
		final PhotoDao photos = ErrorReporter.getInstance().getDatabase().photoDao();
		photos.saveAll(Collections.singletonList(new Photo(new JSONObject(
				"{\"id\":\"300000000000003\",\"created_time\":\"2017-06-20T18:30:00+0000\","
						+ "\"updated_time\":\"2017-06-21T09:10:00+0000\"}"))));
		assertNotNull(photos.findById("300000000000003"));

		TaskManager.getInstance().addTask(new FetchSinglePhotoTask("300000000000003", 25, 25), 0);

		SyncTestSupport.runUntil(() -> photos.findById("300000000000003") == null);
	}

	@Test
	public void queuedTaskWaitsInTheBackgroundUntilStartedAgain() throws Exception {
		SyncTestSupport.start(tmp.getRoot(), json -> { });
		final TaskManager tasks = TaskManager.getInstance();
		tasks.setInBackground(true);
		final FetchUserTask first = new FetchUserTask("100000000000002");
		FetchUserTask queued = new FetchUserTask("100000000000003");
		tasks.addTask(queued, 2);
		tasks.addTask(first, 0);

		SyncTestSupport.runUntil(() -> !tasks.getRunningTasks().contains(first));
		assertEquals(Collections.singletonList(queued), tasks.getPendingTasks());

		tasks.start();
		SyncTestSupport.runUntil(() -> tasks.isIdle());
	}
}
