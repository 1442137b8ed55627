/*
 * Fetches likes for stored albums and photos in rounds through the shared TaskManager, running an
 * album chain and a photo chain side by side and calling the completion callback once both have
 * ended. Each successful request reports a like count per id; ids under the task's limit are
 * marked complete, the others are requested again with the multiplier raised by one, and when none
 * are left the next database batch is listed. A too-many-requests error while connected retries
 * with a new batch size, and any other error ends that chain. albumsDone and photosDone are shared
 * by both listeners and the batch loaders.
 */
package cmsp.obmevo.controller;

import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.exception.FacebookException;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.task.FetchLikesTask;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.BiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LikesLoader implements Analytics.EventSource {
	private ConfigManager settings = ConfigManager.getInstance2();
	private boolean albumsDone = false;
	/**
	 * Set when the photo chain ends, from an empty listForLikes result or an error with no
	 * follow-up; finish waits for this and albumsDone.
	 */
	private boolean photosDone = false;

	private BiCallback<BaseTask, Object> loadListener = new BiCallback<BaseTask, Object>() {

		@Override
		public void onResult(BaseTask task, Object result) {
			// Only this controller's own LikesRequest tasks are handled. Every other TaskManager
			// result is ignored here.
			if (task instanceof LikesRequest) {
				Thread t = new Thread(new LikeFetcher((LikesRequest) task,
						(TaskResult) result));
				// Calling run() rather than start() makes the fetcher run on the thread that
				// delivered the task result.
				t.run();
			}
		}

		class LikeFetcher implements Runnable {
			private LikesRequest task;
			private TaskResult result;

			LikeFetcher(LikesRequest task, TaskResult result) {
				this.task = task;
				this.result = result;
			}

			@Override
			public void run() {
				try {
					ObmeVoDatabase db = ErrorReporter.getInstance()
							.getDatabase();
					int type = task.getType();
					if (type == R.integer.GET_ALBUM_LIKES
							|| type == R.integer.GET_PHOTO_LIKES) {
						FetchLikesTask ctask = (FetchLikesTask) task;
						List<String> shouldRequest = new ArrayList<String>();
						int targetSize = ctask.getLimit();
						@SuppressWarnings("unchecked")
						HashMap<String, Integer> results = (HashMap<String, Integer>) result
								.getFbResults();
						int cursor;
						// Example: with a limit of 30, an album whose count is 29 is marked
						// complete, while one at 30 may hold more and goes into shouldRequest.
						if (task.getType() == R.integer.GET_ALBUM_LIKES) {
							// Fewer results than requested means all likes were loaded
							for (Map.Entry<String, Integer> entry : results
									.entrySet()) {
								if (entry.getValue().intValue() < targetSize)
									db.albumDao().markLikesComplete(entry.getKey());
								else
									shouldRequest.add(entry.getKey());
							}
							if (shouldRequest.size() != 0) {
								// The remaining ids are asked again at the next multiplier, which
								// enqueueLikesLoad turns into a larger limit; from multiplier 2
								// and a like limit of 30, the follow-up asks for 90.
								cursor = task.getMultiplier();
								enqueueLikesLoad(type, shouldRequest,
										cursor + 1);
							}
							else {
								loadAlbumLikesBatch(1,
										settings.getRequestEdgeLimit());
							}
						}
						else {
							for (Map.Entry<String, Integer> entry : results
									.entrySet()) {
								if (entry.getValue().intValue() < targetSize)
									db.photoDao().markLikesComplete(entry.getKey());
								else
									shouldRequest.add(entry.getKey());
							}
							if (shouldRequest.size() != 0) {
								cursor = task.getMultiplier();
								enqueueLikesLoad(type, shouldRequest,
										cursor + 1);
							}
							else {
								// No photo in this batch needs more, so a fresh batch is listed at
								// multiplier 1; once listForLikes returns nothing the photo chain
								// ends.
								loadPhotoLikesBatch(1,
										settings.getRequestEdgeLimit());
							}
						}
					}
				}
				catch (Exception ex) {
					ErrorReporter.getInstance().report(ex);
				}
			}
		}
	};
	private BiCallback<LikesLoader, Object> completionCallback;

	private BiCallback<BaseTask, Exception> errorListener = new BiCallback<BaseTask, Exception>() {
		@Override
		public void onResult(BaseTask task, Exception error) {
			try {
				if (task instanceof LikesRequest) {
					LikesRequest r = (LikesRequest) task;
					// Only a too-many-requests error while connected leads to a follow-up
					// request. Any other error, or any error while offline, ends that chain, so
					// the loader still completes; what is left loads in the next sync.
					if (NetworkUtils.isConnected() && FacebookException.isTooManyRequest(error)) {
						int multiplier = r.getMultiplier();
						int type = task.getType();
						// Retry with a smaller batch
						int limit = 25;
						if (r.getLimit() >= 12)
							limit = r.getLimit() / 2;

						if (type == R.integer.GET_ALBUM_LIKES)
							loadAlbumLikesBatch(multiplier, limit);
						else {
							loadPhotoLikesBatch(multiplier, limit);
						}
						FacebookPhotoSyncManager.logTaskRecord(
								LikesLoader.this, "太多要求", r);
					}
					else if (task.getType() == R.integer.GET_ALBUM_LIKES) {
						albumsDone = true;
						if (albumsDone && photosDone)
							finish();
					}
					else {
						photosDone = true;
						if (albumsDone && photosDone)
							finish();
					}
				}
			}
			catch (Exception e2) {
				ErrorReporter.getInstance().report(e2);
			}
		}
	};

	LikesLoader(BiCallback<LikesLoader, Object> completionCallback) {
		this.completionCallback = completionCallback;
	}

	/**
	 * Registering both listeners before the first addTask keeps early results from being missed.
	 */
	protected void start() throws DatabaseException, TaskException {
		TaskManager.getInstance().addSuccessListener(loadListener);
		TaskManager.getInstance().addErrorListener(errorListener);
		loadAlbumLikesBatch(1, settings.getRequestEdgeLimit());
		loadPhotoLikesBatch(1, settings.getRequestEdgeLimit());
	}

	private void loadAlbumLikesBatch(int multiplier, int limit)
			throws DatabaseException, TaskException {
		List<Album> albums = ErrorReporter.getInstance().getDatabase()
				.albumDao().listForLikes(limit);
		// A request is queued only when albums remain; otherwise the album chain is marked done
		// and, if the photo chain is already done, the loader finishes.
		if (albums.size() != 0) {
			List<String> ids = new ArrayList<String>();
			for (Album a : albums)
				ids.add(a.getId());
			enqueueLikesLoad(R.integer.GET_ALBUM_LIKES, ids, multiplier);
		}
		else {
			albumsDone = true;
			if (albumsDone && photosDone)
				finish();
		}
	}

	private void loadPhotoLikesBatch(int multiplier, int limit)
			throws DatabaseException, TaskException {
		List<Photo> photos = ErrorReporter.getInstance().getDatabase()
				.photoDao().listForLikes(limit);
		if (photos.size() != 0) {
			List<String> ids = new ArrayList<String>();
			for (Photo p : photos)
				ids.add(p.getId());
			enqueueLikesLoad(R.integer.GET_PHOTO_LIKES, ids, multiplier);
		}
		else {
			photosDone = true;
			if (albumsDone && photosDone)
				finish();
		}
	}

	/**
	 * Unregistering first means no further TaskManager result is handled by this loader after its
	 * callback reports completion.
	 */
	private void finish() {
		TaskManager.getInstance().removeSuccessListener(loadListener);
		TaskManager.getInstance().removeErrorListener(errorListener);
		FacebookPhotoSyncManager.logMessage(this, "完成要求按讚數");
		completionCallback.onResult(LikesLoader.this, null);
	}

	private void enqueueLikesLoad(int type, List<String> ids, int multiplier)
			throws TaskException {
		int limit = settings.getRequestLikeLimit() * multiplier;
		LikesRequest task = new LikesRequest(type, ids, limit);
		// The listeners read the multiplier back from the task, so it is set before the task is
		// queued and can complete.
		task.setMultiplier(multiplier);
		TaskManager.getInstance().addTask(task, 2).start();
		FacebookPhotoSyncManager.logTaskCode(this, "Load按讚數", type, String
				.format(Locale.US, "ids=%d multiple=%d", ids.size(), multiplier));
	}

	@Override
	public String getLabel() {
		return "FullLikes";
	}

	/**
	 * Non-static so the constructor can read settings.
	 */
	private class LikesRequest extends FetchLikesTask {

		private int multiplier;

		public LikesRequest(int type, List<String> ids, int limit) {
			super(type, ids, limit, settings.getRequestLikeLimit());
		}

		public int getMultiplier() {
			return this.multiplier;
		}

		public void setMultiplier(int multiplier) {
			this.multiplier = multiplier;
		}

	}
}
