/*
 * Runs the app's network tasks on a shared five-thread executor and fans out progress from
 * PhotoCallbackHolder tasks to every registered listener. onTaskStart gives such a task
 * dispatchListener and onTaskFinished clears it, so dispatch happens only while the task runs.
 * listeners is guarded by the inherited lock, which both registration and dispatch take.
 * shouldRetry decides per task type, and for single album, photo or user failures it also reports
 * the error and deletes the matching local rows.
 */
package cmsp.obmevo.controller;

import cmsp.obmevo.exception.FacebookException;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.task.FacebookTask;
import cmsp.obmevo.task.FetchSinglePhotoTask;
import cmsp.obmevo.task.FetchUserTask;
import cmsp.obmevo.task.ObjectRef;
import cmsp.obmevo.task.GetPhotosTask;
import cmsp.obmevo.task.PhotoCallbackHolder;
import cmsp.obmevo.task.SingleAlbumRequest;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskManager extends TaskExecutor {
	private static TaskManager instance = null;
	
	private ConfigManager settings = ConfigManager.getInstance2();
	private List<BiCallback<PhotoCallbackHolder, ObjectRef>> listeners = new ArrayList<BiCallback<PhotoCallbackHolder, ObjectRef>>();
	private BiCallback<PhotoCallbackHolder, ObjectRef> dispatchListener = new BiCallback<PhotoCallbackHolder, ObjectRef>() {
		@Override
		public void onResult(PhotoCallbackHolder task, ObjectRef obj) {
			// Checked without the lock, so a dispatch with no listeners skips taking it.
			if (listeners.size() == 0) {
				return;
			}
			
			synchronized (TaskManager.this.lock) {
				try {
					// Iterate over a copy so listeners may unregister themselves
					for (BiCallback<PhotoCallbackHolder, ObjectRef> l : new ArrayList<BiCallback<PhotoCallbackHolder, ObjectRef>>(
							listeners)) {
						// A listener removed by an earlier one during this pass is skipped by the
						// contains check, even though the copy still holds it.
						if (listeners.contains(l))
							l.onResult(task, obj);
					}
				}
				catch (Exception ex) {
					ErrorReporter.getInstance().report(
							new TaskException((BaseTask) task, ex));
				}
			}
		}
	};

	private TaskManager() {
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();

		}
		return instance;
	}

	public void addListener(BiCallback<PhotoCallbackHolder, ObjectRef> listener) {
		synchronized (lock) {
			// Inserting at index 0 makes the newest listener hear each result first.
			listeners.add(0, listener);
		}
	}

	public void removeListener(BiCallback<PhotoCallbackHolder, ObjectRef> listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	@Override
	protected void onTaskResult(BaseTask task, Object result) {
	}

	@Override
	protected boolean shouldRetry(BaseTask task, Exception error)
			throws DatabaseException {
		boolean retVal = false;
		// Anything that is not a FacebookTask returns false.
		if (task instanceof FacebookTask) {
			FacebookTask fbTask = (FacebookTask) task;
			if (fbTask.getType() == R.integer.GET_SINGLE_ALBUM) {
				SingleAlbumRequest r = (SingleAlbumRequest) task;

				List<Pair<String, String>> describe = task.describe();
				ErrorReporter.getInstance().reportErrorWithList(
						new TaskException(task, error), describe);
				ErrorReporter.getInstance().getDatabase().albumDao()
						.remove(r.getId());
				retVal = true;
			} else if (fbTask.getType() == R.integer.GET_SINGLE_PHOTO) {
				FetchSinglePhotoTask r = (FetchSinglePhotoTask) task;

				List<Pair<String, String>> describe = task.describe();
				ErrorReporter.getInstance().reportErrorWithList(
						new TaskException(task, error), describe);
				ErrorReporter.getInstance().getDatabase().photoDao()
						.remove(r.getId());
				retVal = true;
			} else if (fbTask.getType() == R.integer.GET_USER) {
				FetchUserTask r = (FetchUserTask) task;

				List<Pair<String, String>> describe = task.describe();
				ErrorReporter.getInstance().reportErrorWithList(
						new TaskException(task, error), describe);
				// A failed user fetch also takes that user's comments and likes out of the
				// database, not just the user row.
				ErrorReporter.getInstance().getDatabase().userDao()
						.remove(r.getId());
				ErrorReporter.getInstance().getDatabase().commentDao()
						.removeByUser(r.getId());
				ErrorReporter.getInstance().getDatabase().likeDao()
						.removeByUser(r.getId());
				retVal = true;
			} else if (task instanceof GetPhotosTask
					&& FacebookException.isTooManyRequest(error)) {
				retVal = true;
			} else if (error instanceof FacebookException) {
				Throwable cause = error.getCause();
				retVal = cause instanceof IOException;
			}
		}

		return retVal;
	}

	@Override
	protected int getMaxThreads() {
		return 5;
	}

	@Override
	protected void onTaskStart(BaseTask task) {
		// Only tasks implementing PhotoCallbackHolder are wired to dispatchListener; others never
		// reach the registered listeners.
		if (task instanceof PhotoCallbackHolder) {
			((PhotoCallbackHolder) task).setListener(dispatchListener);
		}
	}

	@Override
	protected void onTaskFinished(BaseTask task) {
		if (task instanceof PhotoCallbackHolder) {
			((PhotoCallbackHolder) task).setListener(null);
		}
	}
}
