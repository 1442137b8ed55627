/*
 * Keeps fetching users the database lists as pending: start registers two TaskManager callbacks
 * and queues the first FetchUsersTask, each success queues the next batch at the edge limit, and a
 * too-many-requests error while connected queues a smaller one. The run stops, with both callbacks
 * removed and running cleared, when listPending comes back empty, on any other error, or while
 * offline. Action listeners live in a list that addListener and removeListener change under lock.
 */
package cmsp.obmevo.controller;

import android.util.Log;

import cmsp.obmevo.dao.UserRecord;
import cmsp.obmevo.exception.FacebookException;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.task.FetchUsersTask;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.BiCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that loads pending users in batches until listPending returns none, and notifies
 * Action listeners when a batch stores rows.
 */
public class FriendsLoader implements Analytics.EventSource {
    /**
     * Source of the edge limit that sizes every normal batch.
     */
    private ConfigManager settings;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FriendsLoader instance = null;
    /**
     * Zero-length array used only as the monitor for changes to listeners.
     */
    private final byte[] lock;
    /**
     * Set by start. Cleared, with the task listeners removed, when the pending list is empty, on a
     * non-rate-limit error, or while offline.
     */
    private boolean running;
    /**
     * Kept newest first; the entries run inside loadListener, on whatever thread TaskManager calls
     * it from.
     */
    private List<Action> listeners;
    private BiCallback<BaseTask, Object> loadListener;
    private BiCallback<BaseTask, Exception> errorListener;

    private FriendsLoader() {
        this.settings = ConfigManager.getInstance2();
        this.lock = new byte[0];
        this.running = false;
        this.listeners = new ArrayList<Action>();
        this.loadListener = new BiCallback<BaseTask, Object>() {
            @Override
            public void onResult(final BaseTask baseTask, final Object o) {
                try {
                    // The cast comes before the type check, so a result from any task that is not
                    // a TaskResult is reported rather than skipped.
                    final TaskResult taskResult = (TaskResult)o;
                    // This reacts to every FetchUsersTask that TaskManager completes, not only the
                    // ones queued here.
                    if (baseTask instanceof FetchUsersTask) {
                        // Listeners are notified only when the batch stored rows. The next batch
                        // is loaded either way.
                        if (taskResult.getDbResults().size() != 0) {
                            final Iterator<Action> iterator = FriendsLoader.this.listeners.iterator();
                            while (iterator.hasNext()) {
                                // Listeners run in list order, most recently added first, and an
                                // exception from one skips the rest and the next batch load.
                                iterator.next().run();
                            }
                        }
                        // Each follow-up batch is back at the full edge limit, so a limit halved
                        // after a rate-limit error lasts for one batch only.
                        FriendsLoader.this.loadFriends(FriendsLoader.this.settings.getRequestEdgeLimit());
                    }
                }
                catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        };
        this.errorListener = new BiCallback<BaseTask, Exception>() {
            @Override
            public void onResult(final BaseTask baseTask, final Exception ex) {
                try {
                    // A failure of any task other than a FetchUsersTask, or any failure while
                    // offline, also ends the run through the last branch.
                    if (NetworkUtils.isConnected() && baseTask instanceof FetchUsersTask) {
                        final FetchUsersTask fetchUsersTask = (FetchUsersTask)baseTask;
                        if (FacebookException.isTooManyRequest(ex)) {
                            // Retry with a smaller batch
                            int limit = 25;
                            // The new limit is half the failed batch's id count, e.g. 40 ids give
                            // 20.
                            if (fetchUsersTask.getIds().size() >= 12) {
                                limit = fetchUsersTask.getIds().size() / 2;
                            }
                            // The retry reads a fresh pending list of the new size from the
                            // database instead of resending the failed ids.
                            FriendsLoader.this.loadFriends(limit);
                            FacebookPhotoSyncManager.logTaskCode(FriendsLoader.this, "\u592a\u591a\u8981\u6c42", R.integer.GET_USERS, String.format(Locale.US, "new limit=%d", limit));
                        }
                        else {
                            // Unlike the empty-list ending, this path logs no completion message.
                            TaskManager.getInstance().removeSuccessListener(FriendsLoader.this.loadListener);
                            TaskManager.getInstance().removeErrorListener(FriendsLoader.this.errorListener);
                            FriendsLoader.this.running = false;
                        }
                    }
                    else {
                        TaskManager.getInstance().removeSuccessListener(FriendsLoader.this.loadListener);
                        TaskManager.getInstance().removeErrorListener(FriendsLoader.this.errorListener);
                        FriendsLoader.this.running = false;
                    }
                }
                catch (Exception ex2) {
                    ErrorReporter.getInstance().report(ex2);
                }
            }
        };
    }
    
    public boolean isRunning() {
        return this.running;
    }
    
    public static FriendsLoader getInstance() {
        if (FriendsLoader.instance == null) {
            FriendsLoader.instance = new FriendsLoader();
        }
        return FriendsLoader.instance;
    }
    
    public FriendsLoader addListener(final Action action) {
        synchronized (this.lock) {
            // The newest listener is inserted at the front, so it runs first.
            this.listeners.add(0, action);
            return this;
        }
    }
    
    public FriendsLoader removeListener(final Action action) {
        synchronized (this.lock) {
            // Removes the first equal entry; an absent action leaves the list unchanged.
            this.listeners.remove(action);
            return this;
        }
    }
    
    public void start() throws DatabaseException, TaskException {
        // The flag is set and the listeners are registered before the first batch is queued, so no
        // result arrives before they are in place.
        this.running = true;
        TaskManager.getInstance().addSuccessListener(this.loadListener);
        TaskManager.getInstance().addErrorListener(this.errorListener);
        this.loadFriends(this.settings.getRequestEdgeLimit());
    }
    
    private void loadFriends(final int limit) throws DatabaseException, TaskException {
        // limit caps how many ids go into one request.
        final List<UserRecord> record = ErrorReporter.getInstance().getDatabase().userDao().listPending(limit);
        if (record.size() != 0) {
            final List<String> list = new ArrayList<String>();
            final Iterator<UserRecord> iterator = record.iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next().getId());
            }
            // Queued and started at once; its outcome comes back through loadListener or
            // errorListener.
            TaskManager.getInstance().addTask(new FetchUsersTask(list), 2).start();
            FacebookPhotoSyncManager.logTaskCode(this, "Load\u670b\u53cb", R.integer.GET_USERS, String.format(Locale.US, "ids=%d", list.size()));
        }
        else {
            // An empty pending list is the normal end of a run.
            Log.d("FacebookTask", "db_count : 0");
            TaskManager.getInstance().removeSuccessListener(this.loadListener);
            TaskManager.getInstance().removeErrorListener(this.errorListener);
            this.running = false;
            FacebookPhotoSyncManager.logMessage(this, "\u5b8c\u6210\u8981\u6c42\u670b\u53cb");
        }
    }
    
    @Override
    public String getLabel() {
        return "FullUsers";
    }
}
