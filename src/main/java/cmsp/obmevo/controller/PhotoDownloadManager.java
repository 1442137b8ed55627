/*
 * Queues one download task per stored photo on its own executor with up to five threads, writing
 * each to a .jpg named after its id under a given directory. download looks each id up and skips
 * ids with no photo row. onTaskResult shows a completion toast once the executor reports idle, and
 * shouldRetry returns true only for FileNotFoundException.
 */
package cmsp.obmevo.controller;

import cmsp.obmevo.ii.R;
import cmsp.obmevo.task.PhotoDownloadTask;
import cmsp.obmevo.dao.Photo;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.AndroidUtils;

import java.io.FileNotFoundException;
import java.util.List;

public class PhotoDownloadManager extends TaskExecutor {
	private static final String TAG = PhotoDownloadManager.class.getSimpleName();
	
	private static PhotoDownloadManager instance = null;
	
	private final byte[] downloadLock;
	
	private PhotoDownloadManager() {
		// The empty array serves only as the monitor for download.
		downloadLock = new byte[0];
	}

	public static PhotoDownloadManager getInstance() {
		if (instance == null) {
			instance = new PhotoDownloadManager();
		}
		return instance;
	}

	public void download(List<String> ids, String path)
			throws DatabaseException, TaskException {
		// The lock makes concurrent download calls queue their tasks one batch after another.
		// Example: path /data/pics and id 42 give the file /data/pics/42.jpg.
		synchronized (downloadLock) {
			for (String id : ids) {
				Photo photo = ErrorReporter.getInstance().getDatabase()
						.photoDao().findById(id);
				if (photo != null) {
					String file = path + "/" + id + ".jpg";
					PhotoDownloadTask task = new PhotoDownloadTask(photo, file);
					instance.addTask(task, 2).start();
				}
			}
		}
	}

	@Override
	protected void onTaskResult(BaseTask task, Object result) {
		try {
			// Checked after every result, so the toast appears only when that result leaves no
			// task running or queued.
			if (super.isIdle()) {
				AndroidUtils
						.showToast(R.string.message_file_transfer_all_finished, 0);
			}
		}
		catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
	}

	@Override
	protected boolean shouldRetry(BaseTask task, Exception error) {
		return error instanceof FileNotFoundException;
	}

	@Override
	protected int getMaxThreads() {
		return 5;
	}

	@Override
	protected void onTaskStart(BaseTask task) {

	}

	@Override
	protected void onTaskFinished(BaseTask task) {

	}
}
