/*
 * Loads comments for stored albums and photos in rounds through the shared TaskManager, and calls
 * the completion callback once both the album chain and the photo chain have ended. start
 * registers loadListener and errorListener, then opens one album chain and one photo chain. Each
 * success splits the returned per-id counts: ids that got fewer than the limit are marked complete
 * in the database, the rest are asked again with a larger multiplier, and when none remain the
 * next database batch is listed. albumsDone and photosDone are shared by both listeners and the
 * batch loaders, and finish runs when both are set.
 */
package cmsp.obmevo.controller;

import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.exception.FacebookException;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.task.FetchCommentsTask;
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

class CommentsLoader implements Analytics.EventSource {
	private ConfigManager settings = ConfigManager.getInstance2();
	/**
	 * Set when the album chain ends, either because listForComments returned nothing or because an
	 * album request failed with no follow-up; finish needs this and photosDone both true.
	 */
	private boolean albumsDone = false;
	private boolean photosDone = false;
	private BiCallback<BaseTask, Object> loadListener = new BiCallback<BaseTask, Object>() {

		@Override
		public void onResult(BaseTask task, Object result) {
			// Only this controller's own CommentsRequest tasks are handled. Every other TaskManager
			// result is ignored here.
			if (task instanceof CommentsRequest) {
				Thread t = new Thread(new CommentFetcher((CommentsRequest) task,
						(TaskResult) result));
				// run() is called directly, so the fetcher executes on the thread that delivered
				// the result rather than on the new Thread.
				t.run();
			}
		}

		class CommentFetcher implements Runnable {
			private CommentsRequest task;
			private TaskResult result;

			CommentFetcher(CommentsRequest task, TaskResult result) {
				this.task = task;
				this.result = result;
			}

			@Override
			public void run() {
				try {
					ObmeVoDatabase db = ErrorReporter.getInstance()
							.getDatabase();
					int type = task.getType();
					if (type == R.integer.GET_ALBUM_COMMENTS
							|| type == R.integer.GET_PHOTO_COMMENTS) {
						FetchCommentsTask fct = (FetchCommentsTask) task;
						List<String> shouldRequest = new ArrayList<String>();
						int targetSize = fct.getLimit();
						@SuppressWarnings("unchecked")
						HashMap<String, Integer> results = (HashMap<String, Integer>) result
								.getFbResults();
						// results maps each id to the count it received. Example: with a limit of
						// 25, an album that got 12 is marked complete, while one that got 25 may
						// have more and is asked again.
						if (type == R.integer.GET_ALBUM_COMMENTS) {
							// Fewer results than requested means all comments were loaded
							for (Map.Entry<String, Integer> entry : results
									.entrySet()) {
								if (entry.getValue().intValue() < targetSize)
									db.albumDao().markCommentsComplete(entry.getKey());
								else
									shouldRequest.add(entry.getKey());
							}
							if (shouldRequest.size() != 0) {
								// The follow-up raises the multiplier by one, so
								// enqueueCommentsLoad asks for getRequestCommentLimit() times the
								// new multiplier; from multiplier 1 and a comment limit of 25, the
								// next request asks for 50.
								int cursor = task.getMultiplier();
								enqueueCommentsLoad(task.getType(),
										shouldRequest, cursor + 1);
							}
							else {
								// Every id in this batch is complete, so the next album batch
								// starts over at multiplier 1; the chain ends when listForComments
								// returns no albums.
								loadAlbumCommentsBatch(1,
										settings.getRequestEdgeLimit());
							}

						}
						else {
							for (Map.Entry<String, Integer> entry : results
									.entrySet()) {
								if (entry.getValue().intValue() < targetSize)
									db.photoDao().markCommentsComplete(entry.getKey());
								else
									shouldRequest.add(entry.getKey());
							}
							if (shouldRequest.size() != 0) {
								int cursor = task.getMultiplier();
								enqueueCommentsLoad(task.getType(),
										shouldRequest, cursor + 1);
							}
							else {
								loadPhotoCommentsBatch(1,
										settings.getRequestEdgeLimit());
							}
						}
					}
				}
				catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}
	};
	private BiCallback<CommentsLoader, Object> completionCallback;
	private BiCallback<BaseTask, Exception> errorListener = new BiCallback<BaseTask, Exception>() {
		@Override
		public void onResult(BaseTask task, Exception error) {
			try {
				if (task instanceof CommentsRequest) {
					CommentsRequest r = (CommentsRequest) task;
					// Only a too-many-requests error while connected leads to a follow-up
					// request. Any other error, or any error while offline, ends that chain, so
					// the loader still completes; what is left loads in the next sync.
					if (NetworkUtils.isConnected() && FacebookException.isTooManyRequest(error)) {
						int multiplier = r.getMultiplier();
						int type = task.getType();
						// Retry with a smaller batch
						int limit = 25;
						// Example: a failed request whose getLimit() is 40 is retried with 20, and
						// one below 12, such as 10, with 25. This value becomes the batch size
						// passed to listForComments, while the failed request's multiplier is
						// kept.
						if (r.getLimit() >= 12)
							limit = r.getLimit() / 2;

						if (type == R.integer.GET_ALBUM_COMMENTS) {
							loadAlbumCommentsBatch(multiplier, limit);
						}
						else {
							loadPhotoCommentsBatch(multiplier, limit);
						}
						FacebookPhotoSyncManager.logTaskRecord(
								CommentsLoader.this, "太多要求", r);
					}
					else if (task.getType() == R.integer.GET_ALBUM_COMMENTS) {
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

	CommentsLoader(BiCallback<CommentsLoader, Object> completionCallback) {
		this.completionCallback = completionCallback;
	}

	/**
	 * Listeners go in before the first tasks are queued so no result of those tasks arrives
	 * unheard. The album and photo chains then run side by side.
	 */
	protected void start() throws DatabaseException, TaskException {
		TaskManager.getInstance().addSuccessListener(loadListener);
		TaskManager.getInstance().addErrorListener(errorListener);
		loadAlbumCommentsBatch(1, settings.getRequestEdgeLimit());
		loadPhotoCommentsBatch(1, settings.getRequestEdgeLimit());
	}

	private void loadAlbumCommentsBatch(int multiplier, int limit)
			throws DatabaseException, TaskException {
		List<Album> albums = ErrorReporter.getInstance().getDatabase()
				.albumDao().listForComments(limit);
		// An empty list ends the album chain; if the photo chain has also ended, the loader
		// finishes here.
		if (albums.size() != 0) {
			List<String> ids = new ArrayList<String>();
			for (Album a : albums)
				ids.add(a.getId());
			enqueueCommentsLoad(R.integer.GET_ALBUM_COMMENTS, ids, multiplier);
		}
		else {
			albumsDone = true;
			if (albumsDone && photosDone)
				finish();
		}
	}

	private void loadPhotoCommentsBatch(int multiplier, int limit)
			throws DatabaseException, TaskException {
		List<Photo> photos = ErrorReporter.getInstance().getDatabase()
				.photoDao().listForComments(limit);
		if (photos.size() != 0) {
			List<String> ids = new ArrayList<String>();
			for (Photo p : photos)
				ids.add(p.getId());
			enqueueCommentsLoad(R.integer.GET_PHOTO_COMMENTS, ids, multiplier);
		}
		else {
			photosDone = true;
			if (albumsDone && photosDone)
				finish();
		}
	}

	/**
	 * Removing both listeners keeps later TaskManager results from reaching this loader once the
	 * callback has been told it is done.
	 */
	private void finish() {
		TaskManager.getInstance().removeSuccessListener(loadListener);
		TaskManager.getInstance().removeErrorListener(errorListener);
		FacebookPhotoSyncManager.logMessage(this, "完成要求留言");
		completionCallback.onResult(CommentsLoader.this, null);
	}

	private void enqueueCommentsLoad(int type, List<String> ids, int multiplier)
			throws TaskException {
		// The requested comment count scales with the multiplier: a comment limit of 25 gives 25
		// at multiplier 1 and 75 at multiplier 3.
		int limit = settings.getRequestCommentLimit() * multiplier;
		CommentsRequest task = new CommentsRequest(type, ids, limit);
		// The multiplier is stored on the task so the listeners can read it back, raising it for a
		// follow-up or keeping it for a retry.
		task.setMultiplier(multiplier);
		TaskManager.getInstance().addTask(task, 2).start();
		FacebookPhotoSyncManager.logTaskCode(this, "Load留言", type, String
				.format(Locale.US, "ids=%d multiple=%d", ids.size(), multiplier));
	}

	@Override
	public String getLabel() {
		return "FullComments";
	}

	/**
	 * Non-static so the constructor can read settings.
	 */
	private class CommentsRequest extends FetchCommentsTask {

		private int multiplier;

		public CommentsRequest(int type, List<String> ids, int limit) {
			super(type, ids, limit, settings.getRequestCommentLimit());
		}

		public int getMultiplier() {
			return this.multiplier;
		}

		public void setMultiplier(int multiplier) {
			this.multiplier = multiplier;
		}

	}
}
