/*
 * Queues background tasks and runs them on a fixed thread pool. addTask puts a task in
 * pendingTasks, and start() or a finishing task calls runPendingTasks, which moves tasks from the
 * head of pendingTasks into runningTasks through startTask. startTask points each task's success
 * and error callbacks at onTaskSuccess and onTaskError. Those handlers notify registered
 * listeners, remove the task with finishTask and then start more queued tasks. An error that is
 * neither a listed network or server error nor accepted by shouldRetry is kept in lastError, after
 * which the queue is emptied and running tasks are cancelled. Subclasses supply the thread limit,
 * the retry decision and the start, finish and result hooks.
 */
package cmsp.obmevo.controller;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;

import cmsp.obmevo.exception.FacebookException;
import cmsp.obmevo.task.PhotoDownloadTask;
import cmsp.obmevo.task.FacebookTask;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.download.DownloadTask;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Pair;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The mechanism to run the tasks.
 */
public abstract class TaskExecutor {
	private static final String TAG = TaskExecutor.class.getSimpleName();

	/**
	 * Tasks waiting to start, in start order; index 0 is always the next one taken.
	 * getPendingTasks returns this list itself.
	 */
	private List<BaseTask> pendingTasks = new ArrayList<BaseTask>();
	/**
	 * Tasks handed to the pool and not yet finished; a task enters in startTask and leaves in
	 * finishTask or cancelAll.
	 */
	private List<BaseTask> runningTasks = new ArrayList<BaseTask>();
	/**
	 * Set by onTaskError for an error that is neither on the network list nor retried; nothing in
	 * this class clears it, and while it is set runPendingTasks starts nothing and empties the
	 * queue.
	 */
	private Exception lastError = null;
	/**
	 * While set, queued tasks wait and running tasks finish. start() clears it.
	 */
	private boolean inBackground = false;
	/**
	 * getMaxThreads() runs here during field initialization, before the subclass's own fields are
	 * initialized, so an override must return its value without relying on subclass state.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(getMaxThreads());
	/**
	 * Zero-length array used only as the monitor guarding the queue and the listener lists.
	 */
	protected final byte[] lock = new byte[0];
	/**
	 * Listener lists are copied before dispatch, so a listener may add or remove listeners from
	 * inside its callback.
	 */
	private List<BiCallback<BaseTask,Object>> successListeners = new ArrayList<BiCallback<BaseTask,Object>>();
	private List<BiCallback<BaseTask,Exception>> errorListeners = new ArrayList<BiCallback<BaseTask,Exception>>();

	/**
	 * The listener for task success.
	 */
	private BiCallback<BaseTask, TaskResult> successCallback = new BiCallback<BaseTask, TaskResult>() {
		// Two typed pairs of callbacks exist because FacebookTask takes BaseTask callbacks and
		// download tasks take DownloadTask ones; both pairs lead to the same handlers.
		@Override
		public void onResult(BaseTask task, TaskResult result) {
			onTaskSuccess(task, result);
		}
	};

	/**
	 * The listener for task success.
	 */
	private BiCallback<DownloadTask, Object> taskResultCallback = new BiCallback<DownloadTask, Object>() {
		@Override
		public void onResult(DownloadTask task, Object result) {
			onTaskSuccess(task, result);
		}
	};

	/**
	 * The listener for task error.
	 */
	private BiCallback<BaseTask, Exception> errorCallback = new BiCallback<BaseTask, Exception>() {
		@Override
		public void onResult(BaseTask task, Exception error) {
			onTaskError(task, error);
		}
	};

	/**
	 * The listener for task error.
	 */
	private BiCallback<DownloadTask, Exception> taskErrorCallback = new BiCallback<DownloadTask, Exception>() {
		@Override
		public void onResult(DownloadTask task, Exception error) {
			onTaskError(task, error);
		}
	};

	protected TaskExecutor() {
	}

	/**
	 * Get the pending tasks
	 * @return
	 */
	public List<BaseTask> getPendingTasks() {
		return pendingTasks;
	}

	/**
	 * Get the running tasks
	 * @return
	 */
	public List<BaseTask> getRunningTasks() {
		return runningTasks;
	}

	/**
	 * is no task pending nor running
	 * @return
	 */
	public boolean isIdle() {
		// A task that failed without retry stays in runningTasks, so after such an error this
		// keeps returning false.
		return pendingTasks.size() == 0 && runningTasks.size() == 0;
	}

	/**
	 * Add listener to task success event.
	 * @param listener BaseTask = the finished task; Object = the finish result
	 */
	public void addSuccessListener(BiCallback<BaseTask,Object> listener) {
		synchronized (lock) {
			successListeners.add(listener);
		}
	}

	/**
	 * Remove listener to task success event.
	 * @param listener BaseTask = the task; Object = the result
	 */
	public void removeSuccessListener(BiCallback<BaseTask,Object> listener) {
		synchronized (lock) {
			successListeners.remove(listener);
		}
	}

	/**
	 * Add listener to task error event.
	 * @param listener BaseTask = the finished task;
	 */
	public void addErrorListener(BiCallback<BaseTask,Exception> listener) {
		synchronized (lock) {
			errorListeners.add(listener);
		}
	}

	/**
	 * Remove listener to task error event.
	 * @param listener BaseTask = the task;
	 */
	public void removeErrorListener(BiCallback<BaseTask,Exception> listener) {
		synchronized (lock) {
			errorListeners.remove(listener);
		}
	}

	/**
	 * @param priority 1 = put at the head of the queue; 2 = put at the end of the queue; 0 = start now
	 * @throws TaskException
	 */
	public TaskExecutor addTask(BaseTask task, int priority) throws TaskException {
		synchronized (lock) {
			// Priorities 1 and 2 only queue the task, which starts on the next runPendingTasks.
			// Priority 0 starts it at once, bypassing the thread limit, inBackground and
			// lastError. Any other value is reported and the task is dropped. Returning this
			// allows chained calls.
			if (priority == 1) pendingTasks.add(0, task);
			else if (priority == 2) pendingTasks.add(pendingTasks.size(), task);
			else if (priority == 0) {
				pendingTasks.add(0, task);
				startTask(0);
			}
			else {
				ErrorReporter.getInstance().report(new InvalidParameterException("Invalid Priority:"+priority));
			}
		}
		return this;
	}

	public void setInBackground(boolean inBackground) {
		// Only sets the flag; clearing it here does not start queued tasks, whereas start() does.
		this.inBackground = inBackground;
	}

	public void start() throws TaskException {
		inBackground = false;
		runPendingTasks();
	}

	private void runPendingTasks() throws TaskException {
		// Starts tasks from the head of the queue. Once lastError is set, or while in the
		// background, no new task starts.
		synchronized (lock) {
			while (pendingTasks.size() != 0 && runningTasks.size() <= getMaxThreads() && lastError == null && !inBackground) startTask(0);
		}
		// Checked after the lock is released: the rest of the queue is dropped and running tasks
		// are asked to cancel without interruption, so no further tasks start after an unretried
		// failure.
		if (lastError != null) {
			pendingTasks.clear();
			for (BaseTask task : runningTasks) {
				task.cancel(false);
			}
		}
	}

	private void startTask(int index) throws TaskException {
		// Callbacks are registered before the task runs so an early completion still reaches this
		// executor. If the task's type is unsupported, registerCallbacks throws before the task
		// joins runningTasks, leaving it at the head of pendingTasks.
		final BaseTask task = pendingTasks.get(index);
		registerCallbacks(task);
		runningTasks.add(task);
		// From HONEYCOMB on, the task runs on this executor's pool; the anonymous object only
		// limits the lint suppression to that call. Earlier versions use execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new Object() {
				@SuppressLint("NewApi")
				public void run() {
					task.executeOnExecutor(executor, (Void)null);
				}
			}.run();
		}
		else {
			task.execute();
		}
		// Removed by index after starting; callers pass 0, so this removes the task just started.
		pendingTasks.remove(index);
	}

	public void cancelAll(boolean mayInterrupt) {
		// Unlike finishTask, this clears runningTasks without unregistering callbacks, so
		// onTaskFinished is not called for these tasks.
		pendingTasks.clear();
		for (BaseTask task : runningTasks) {
			task.cancel(mayInterrupt);
		}
		runningTasks.clear();
	}

	private void onTaskSuccess(final BaseTask task, final Object result) {
        try {
            if (successListeners.size() != 0) {
                synchronized (lock) {
                    try {
						// Dispatches over a snapshot; the contains check skips a listener that an
						// earlier listener removed during the same pass. An exception from one
						// listener is reported and the rest of the snapshot is skipped.
						for (BiCallback listener : new ArrayList<BiCallback<BaseTask,Object>>(successListeners)) {
							if (successListeners.contains(listener)) listener.onResult(task, result);
						}
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(new TaskException(task, e));
                    }
                }
            }
            // The task leaves runningTasks even when cancelled, but a cancelled task gets no
            // onTaskResult and triggers no further starts.
            finishTask(task);
            if (!task.isCancelled()) {
                onTaskResult(task, result);
                runPendingTasks();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(new TaskException(task, e));
        }
	}

	private void onTaskError(final BaseTask task, final Exception exception) {
        try {
            if (errorListeners.size() != 0) {
                // Error listeners are posted to a Handler on the calling thread's Looper, so they
                // run later, whereas success listeners run inline under the lock.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
								for (BiCallback listener : new ArrayList<BiCallback<BaseTask,Exception>>(errorListeners)) {
									if (errorListeners.contains(listener)) listener.onResult(task, exception);
								}
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(new TaskException(task, e));
                            }
                        }
                    }
                });
            }

            // A FacebookException with error code 500, or with a message naming a network failure
            // or an uninitialized SDK, frees the task's slot without setting lastError or
            // reporting, so the queue keeps going.
            if ((exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorCode() == 500)
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("UnknownHostException"))
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("SSLException"))
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("SocketTimeoutException"))
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("ConnectException"))
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("SSLHandshakeException"))
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("SSLProtocolException"))
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("EOFException"))
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("The SDK has not been initialized"))
                    || (exception instanceof FacebookException && ((FacebookException) exception).getFacebookError().getErrorMessage().contains("IOException"))
                    ) {
                // server and network errors are neither retried nor reported; the slot is freed
                finishTask(task);
            }
            else if (shouldRetry(task, exception)) {
                // A task accepted by shouldRetry is finished here as well; any requeue is left to
                // the subclass.
                finishTask(task);
            }
            else {
                // The failed task stays in runningTasks with its callbacks set; the
                // runPendingTasks call below then clears the queue and cancels running tasks, this
                // one included.
                lastError = exception;
				List<Pair<String, String>> extras = task.describe();
				ErrorReporter.getInstance().reportErrorWithList(new TaskException(task, exception), extras);
            }

            // Runs after every branch, so a freed slot is refilled or, once lastError is set, the
            // queue is shut down.
            runPendingTasks();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(new TaskException(task, e));
        }
	}

	private void finishTask(BaseTask task) throws TaskException {
		unregisterCallbacks(task);
		runningTasks.remove(task);
	}

	private void registerCallbacks(BaseTask task) throws TaskException {
		// Only FacebookTask and PhotoDownloadTask are wired; any other type throws, and
		// onTaskStart runs only after wiring succeeds.
		if (task instanceof FacebookTask) {
			FacebookTask facebookTask = (FacebookTask) task;
			facebookTask.setErrorCallback(errorCallback);
			facebookTask.setSuccessCallback(successCallback);
		}
		else if (task instanceof PhotoDownloadTask) {
			PhotoDownloadTask downloadTask = (PhotoDownloadTask) task;
			downloadTask.setErrorListener(taskErrorCallback);
			downloadTask.setSuccessListener(taskResultCallback);
		}
		else {
			throw new TaskException(task, "unknown task type:" + task.getClass().getSimpleName());
		}

		onTaskStart(task);
	}

	private void unregisterCallbacks(BaseTask task) throws TaskException {
		if (task instanceof FacebookTask) {
			FacebookTask extendedTask = (FacebookTask) task;
			extendedTask.setErrorCallback(null);
			extendedTask.setSuccessCallback(null);
		}
		else if (task instanceof DownloadTask) {
			DownloadTask downloadTask = (DownloadTask) task;
			downloadTask.setErrorListener(null);
			downloadTask.setSuccessListener(null);
		}
		else {
			throw new TaskException(task, "unknown task type:" + task.getClass().getSimpleName());
		}
		// Called after the callbacks are cleared and before the task is removed from runningTasks.
		onTaskFinished(task);
	}

	abstract protected int getMaxThreads();

	/**
	 * Consulted only for errors not on the network list in onTaskError; true frees the task, false
	 * stops the whole queue.
	 */
	abstract protected boolean shouldRetry(BaseTask task, Exception exception) throws DatabaseException;

	abstract protected void onTaskStart(BaseTask task);

	abstract protected void onTaskFinished(BaseTask task);

	/**
	 * Called only for tasks that were not cancelled, after success listeners and onTaskFinished.
	 */
	abstract protected void onTaskResult(BaseTask finishedTask, Object result);
}
