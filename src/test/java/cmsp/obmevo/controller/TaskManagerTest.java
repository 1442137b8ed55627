/*
 * Checks TaskManager in background mode. A task added with 0 is run while a task added earlier
 * with 2 stays pending, and only tasks.start() lets the pending task run, after which the manager
 * goes idle.
 */
package cmsp.obmevo.controller;

import static org.junit.Assert.assertEquals;

import cmsp.obmevo.task.FetchUserTask;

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
	public void queuedTaskWaitsInTheBackgroundUntilStartedAgain() throws Exception {
		SyncTestSupport.start(tmp.getRoot(), json -> { });
		final TaskManager tasks = TaskManager.getInstance();
		tasks.setInBackground(true);
		final FetchUserTask first = new FetchUserTask("100000000000002");
		FetchUserTask queued = new FetchUserTask("100000000000003");
		tasks.addTask(queued, 2);
		tasks.addTask(first, 0);

		// Waits until the first task has left the running list. The pending list must then hold
		// only the queued task.
		SyncTestSupport.runUntil(() -> !tasks.getRunningTasks().contains(first));
		assertEquals(Collections.singletonList(queued), tasks.getPendingTasks());

		tasks.start();
		// Idle here shows that the queued task ran once start was called.
		SyncTestSupport.runUntil(() -> tasks.isIdle());
	}
}
