/*
 * Drives a paged, multi-phase download of the user's albums, own photos and tagged photos from the
 * Facebook Graph API into the local database, then reports totals. startSync writes one paging
 * record per phase and submits a request built from it. taskListener routes each finished request
 * to a matching Runnable handler, which either advances the record's offset to fetch the next page
 * or deletes it. When a page phase ends, it may queue a check phase that rescans older items for
 * updates from the last month. Once all six phase flags are set, the comments and likes loaders
 * run; when both report back, statistics are pushed and registered listeners are notified.
 */
package cmsp.obmevo.controller;

import android.text.TextUtils;

import cmsp.arvixe.report.DebugLogger;
import cmsp.obmevo.model.PhotoStats;
import cmsp.obmevo.model.UserRequest;
import cmsp.obmevo.model.UserRequest.UpdateTotalRequest;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Task;
import cmsp.obmevo.exception.FacebookException;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.graph.Album;
import cmsp.obmevo.graph.FbObject;
import cmsp.obmevo.graph.Photo;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.task.FacebookTask;
import cmsp.obmevo.task.FetchAlbumsTask;
import cmsp.obmevo.task.FetchPhotosTask;
import cmsp.obmevo.task.GetAlbumsTask;
import cmsp.obmevo.task.GetPhotosTask;
import cmsp.obmevo.task.PagingParams;
import cmsp.obmevo.task.PhotoPageTask;
import cmsp.obmevo.task.TaskResult;
import cmsp.obmevo.task.TaskTypeMapper;
import cmsp.obmevo.controller.Analytics.EventSource;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.database.PendingChange;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.util2.FormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class FacebookPhotoSyncManager implements EventSource {

    /**
     * Lets errorListener get back the database paging row behind a failed request. Only the four
     * inner request classes implement it, so errors from any other task type are ignored.
     */
    private interface TaskRecordProvider {

        Task getTaskRecord();
    }

    private static final String LOG_TAG = FacebookPhotoSyncManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call; every caller then shares the one instance and
     * its phase flags.
     */
    private static FacebookPhotoSyncManager instance = null;
    private cmsp.obmevo.project.ConfigManager settings = cmsp.obmevo.project.ConfigManager.getInstance2();
    /**
     * Stays false for the whole sync and is only set true by notifyAllTasksDone.
     */
    private boolean running = false;
    /**
     * Empty array used only as a monitor: it guards listener add and remove and the two list-done
     * flags set by the loader callbacks.
     */
    private final byte[] lock = new byte[0];
    /**
     * The six flags below mark the page and check phases; taskListener's callback waits for all
     * six before starting the comment and like loaders.
     */
    private boolean albumsDone = false;
    private boolean myPhotosDone = false;
    private boolean tagPhotosDone = false;
    private boolean albumCheckDone = false;
    private boolean myPhotoCheckDone = false;
    private boolean tagPhotoCheckDone = false;
    /**
     * Set by photoListListener and albumListListener; notifyAllTasksDone runs only once both are
     * true.
     */
    private boolean photoListDone = false;
    private boolean albumListDone = false;
    /**
     * Actions run by notifyAllTasksDone at the end of a sync, most recently added first because
     * addListener inserts at index 0.
     */
    private final List<Action> listeners = new ArrayList<>();

    public boolean isRunning() {
        return running;
    }

    private FacebookPhotoSyncManager() {
        // Do nothing
    }

    /**
     * Lazily builds the shared manager on first use and returns that same object on every later
     * call.
     */
    public static FacebookPhotoSyncManager getInstance() {
        if (instance == null) {
            instance = new FacebookPhotoSyncManager();
        }
        return instance;
    }

    /**
     * Inserts at the head of the list, so a listener added later runs before earlier ones; returns
     * this so calls can be chained.
     */
    public FacebookPhotoSyncManager addListener(Action listener) {
        synchronized (lock) {
            listeners.add(0, listener);
            return this;
        }
    }

    public FacebookPhotoSyncManager removeListener(Action listener) {
        synchronized (lock) {
            listeners.remove(listener);
            return this;
        }
    }

    protected void startSync() throws DatabaseException, TaskException {
        // running becomes true only in notifyAllTasksDone, after all phases and both list
        // controllers have finished; every phase of this sync starts unfinished.
        running = false;
        albumsDone = myPhotosDone = tagPhotosDone = false;
        albumCheckDone = myPhotoCheckDone = tagPhotoCheckDone = photoListDone = albumListDone = false;
        // Both listeners are registered before any request is submitted, so every result or error
        // from the three first pages reaches this manager.
        ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
        TaskManager.getInstance().addSuccessListener(taskListener);
        TaskManager.getInstance().addErrorListener(errorListener);

        // 相簿
        database.taskDao().insert(0, settings.getRequestEdgeLimit(), R.integer.GET_ALBUMS);
        startTask(R.integer.GET_ALBUMS, null);
        logAddTask(R.integer.GET_ALBUMS, 0, settings.getRequestEdgeLimit());

        // 自己相片
        database.taskDao().insert(0, settings.getRequestEdgeLimit(), R.integer.GET_MY_PHOTOS);
        startTask(R.integer.GET_MY_PHOTOS, null);
        logAddTask(R.integer.GET_MY_PHOTOS, 0, settings.getRequestEdgeLimit());

        // 標籤相片
        database.taskDao().insert(0, settings.getRequestEdgeLimit(), R.integer.GET_TAG_PHOTOS);
        startTask(R.integer.GET_TAG_PHOTOS, null);
        logAddTask(R.integer.GET_TAG_PHOTOS, 0, settings.getRequestEdgeLimit());
    }

    /**
     * Builds the request type that matches the task code and submits it. It also starts the
     * friends loader if it is idle. Returns true only when a record was found and submitted. An
     * unknown code is reported and returns false.
     */
    private boolean startTask(int taskCode, String label) throws DatabaseException, TaskException {
        boolean error = false;
        ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
        // Only one record per task code is read here; page handlers keep a phase going by updating
        // or inserting a record before calling this method again.
        Task task = database.taskDao().findByTaskCode(taskCode);
        if (task != null) {
            FacebookTask item;
            if (taskCode == R.integer.GET_ALBUMS) {
                item = new AlbumsRequest(taskCode, task);
            } else if (taskCode == R.integer.GET_MY_PHOTOS || taskCode == R.integer.GET_TAG_PHOTOS) {
                int type = TaskTypeMapper.convert(taskCode);
                item = new PhotosRequest(taskCode, task, type);
            } else if (taskCode == R.integer.CHECK_ALBUM) {
                item = new AlbumCheckRequest(taskCode, task);
            } else if (taskCode == R.integer.CHECK_MY_PHOTO || taskCode == R.integer.CHECK_TAG_PHOTO) {
                int type = TaskTypeMapper.convert(taskCode);
                item = new PhotoCheckRequest(taskCode, task, type);
            } else {
                String msg = String.format(Locale.US, "Run Next Task: task_code=%s", taskCode);
                ErrorReporter.getInstance().report(new UnknownException(msg));
                return error;
            }
            // The label carries the retry count; errorListener passes a new label on retries and
            // every other caller passes null.
            item.setSymbol(label);
            // The friends loader starts after the first submission and stays running. Later calls
            // leave it alone.
            TaskManager.getInstance().addTask(item, 2).start();
            FriendsLoader friendsLoader = FriendsLoader.getInstance();
            if (!friendsLoader.isRunning()) {
                friendsLoader.start();
            }
            error = true;
        }
        return error;
    }

    /**
     * Called under lock once both the comment and like loaders have reported back, which makes it
     * the end of a sync.
     */
    private void notifyAllTasksDone() throws DatabaseException, TaskException, JSONException {
        FriendsLoader friendsLoader = FriendsLoader.getInstance();
        if (!friendsLoader.isRunning()) {
            friendsLoader.start();
        }
        // Statistics are pushed before running turns true and before any listener is notified, so
        // listeners see the counts already compared and sent.
        updateStatistics();
        running = true;
        synchronized (listeners) {
            // Iterate over a copy so listeners may unregister themselves
            for (Action listener : new ArrayList<>(listeners)) {
                listener.run();
            }
        }
    }

    /**
     * Recounts nine totals from the database and sends one update request only if any of them
     * differs from the cached PhotoStats; with no cached stats, nothing is counted, sent or
     * logged.
     */
    private void updateStatistics() throws DatabaseException, JSONException {
        PhotoStats stats = ErrorReporter.getInstance().getPhotoStats();
        if (stats != null) {
            AppSettings setting = AppSettings.getInstance();
            String fbId = setting.getFacebookId();
            ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();

            String msg;
            int albumTotalNew = database.albumDao().countAll(); // 相簿總數
            int photoTotalNew = database.photoDao().countByType(3, 2); // 相片總數
            int friendTotalNew = database.userDao().count(); // 好友總數
            int likeTotalNew = database.likeDao().countAll(); // 喜歡總數
            int commentTotalNew = database.commentDao().countAll(); // 留言總數
            int albumPhotoTotalNew = database.photoDao().countByType(1, 2); // 自己相片總數
            int tagPhotoTotalNew = database.photoDao().countByType(2, 2); // 標籤相片總數
            int likeFriendTotalNew = database.likeDao().countFriends(); // 朋友喜歡總數
            int commentFriendTotalNew = database.commentDao().countFriends(); // 好友留言總數
            // A single changed total is enough to resend all nine values together in one request.
            if (stats.getAlbumTotal() != albumTotalNew
                    || stats.getPhotoTotal() != photoTotalNew
                    || stats.getFriendTotal() != friendTotalNew
                    || stats.getLikeTotal() != likeTotalNew
                    || stats.getCommentTotal() != commentTotalNew
                    || stats.getAlbumPhotoTotal() != albumPhotoTotalNew
                    || stats.getTagPhotoTotal() != tagPhotoTotalNew
                    || stats.getLikeFriendTotal() != likeFriendTotalNew
                    || stats.getCommentFriendTotal() != commentFriendTotalNew) {
                // 更新統計資料
                UpdateTotalRequest request = UpdateTotalRequest.createTotalRequest(fbId,
                        albumTotalNew,
                        photoTotalNew,
                        friendTotalNew,
                        likeTotalNew,
                        commentTotalNew,
                        albumPhotoTotalNew,
                        tagPhotoTotalNew,
                        likeFriendTotalNew,
                        commentFriendTotalNew);
                new UserRequest(request)
                        .setCallback(ErrorReporter
                                .getInstance()
                                .apiCallback)
                        .execute();
                msg = "要求更新統計資料";
            } else {
                // 無異動
                msg = "不需異動統計資料";
            }

            // The database file size is appended to the log line in both branches.
            String dbSize = FormatUtils.formatNumber(database.getFileSize(), 2, true);
            msg += ",db Sise:" + dbSize;
            logMessage(this, msg);
        }
    }

    /**
     * Writes an "Add Task" line with the new record's offset and limit through logTaskCode.
     */
    private void logAddTask(int task_code, int offset, int edgeLimit) {
        String title = "Add Task";
        String format = "offset=%d limit=%d";
        String msg = String.format(Locale.US, format, offset, edgeLimit);
        logTaskCode(this, title, task_code, msg);
    }

    /**
     * Handles one finished photo check page: keeps scanning forward while the page holds a
     * recently updated photo, otherwise ends the check for that photo type.
     */
    class PhotoCheckTask implements Runnable {

        private PhotoCheckRequest request;
        private TaskResult response;
        private Action callback;

        PhotoCheckTask(PhotoCheckRequest request, TaskResult response, Action callback) {
            this.request = request;
            this.response = response;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                DebugLogger.writeDailyReport("RequestFacebook", response.logSummary(request));
                ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
                // Raw list because the check response is read only through FbObject.getUpdatedTime
                // in hasRecentPhotos.
                List fbResults = (List) response.getFbResults();
                Task task = request.getTaskRecord();

                // A page where no item changed in the last month ends the scan; for example, with
                // offset 100 and limit 50, one recent photo queues a new record at offset 150.
                if (hasRecentPhotos(fbResults)) {
                    // 建立下一筆要求
                    int nextTaskCode = request.getType();
                    // getLimit here is the check edge limit set in the PhotoCheckRequest
                    // constructor, while the new record stores the request edge limit.
                    int nextOffset = request.getOffset() + request.getLimit();
                    int nextLimit = settings.getRequestEdgeLimit();
                    database.taskDao().insert(nextOffset, nextLimit, nextTaskCode);
                    logAddTask(nextTaskCode, nextOffset, nextLimit);
                    startTask(request.getType(), null);
                    logTaskRecord(FacebookPhotoSyncManager.this, "Continue Check", request);
                } else {
                    // 刪除查詢記錄
                    database.taskObjectDao().deleteByTaskId(task.getId());
                    database.taskDao().delete(task.getId());
                    // Photo type 1 sets the own-photo flag; any other type sets the tagged-photo
                    // flag.
                    if (request.getPhotoType() == 1) {
                        myPhotoCheckDone = true;
                    } else {
                        tagPhotoCheckDone = true;
                    }
                    logTaskRecord(FacebookPhotoSyncManager.this, "完成檢查", request);
                }
            } catch (Exception error) {
                ErrorReporter.getInstance().report(error);
            }
            // The callback runs even after an exception, so the all-phases check happens after
            // every handled result.
            callback.run();
        }
    }

    /**
     * Handles one finished photo page, for own or tagged photos, deciding whether to fetch another
     * page and, when the phase ends, whether to start a check phase.
     */
    class PhotosTask implements Runnable {

        private PhotosRequest request;
        private TaskResult response;
        private Action callback;

        PhotosTask(PhotosRequest request, TaskResult response, Action callback) {
            this.request = request;
            this.response = response;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                DebugLogger.writeDailyReport("RequestFacebook", response.logSummary(request));
                ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
                // The raw cast lets the response's untyped result list be read as Photo objects.
                List<Photo> fbResults = (List) response.getFbResults();
                List<PendingChange> dbResults = response.getDbResults();
                Task task = request.getTaskRecord();

                // Paging goes on only when the page came back full and produced database changes;
                // a short page or one that changed nothing ends the request.
                if (fbResults.size() == request.getLimit() && dbResults.size() != 0) {

                    // 記錄已取得的 ID
                    List<String> taskIdList = new ArrayList<>();
                    for (Photo result : fbResults) {
                        taskIdList.add(result.getId());
                    }
                    // Stores the IDs fetched by this record so updateCounts can tell new IDs from
                    // ones already stored.
                    database.taskObjectDao().saveIds(Long.parseLong(task.getId()), taskIdList);

                    // 更新統計數量
                    updateCounts(task.getTaskCode(), taskIdList);

                    // 更新查詢記錄
                    int edgeLimit = (request.getLimit() < 25) ? 25 : request.getLimit();
                    // The next page starts right after this one, and its limit is raised back to
                    // at least 25; for example, offset 200 and limit 12 after a throttling halving
                    // become offset 212 and limit 25.
                    database.taskDao().update(task.getId(), request.getOffset() + request.getLimit(), edgeLimit);
                    logTaskRecord(FacebookPhotoSyncManager.this, "Continue Request", request);
                } else {
                    // 刪除查詢記錄
                    database.taskObjectDao().deleteByTaskId(task.getId());
                    database.taskDao().delete(task.getId());
                    logTaskRecord(FacebookPhotoSyncManager.this, "完成要求", request);
                }
                // startTask returns false when no record with this task code is left, which is
                // what marks the page phase as finished.
                if (!startTask(request.getType(), null)) {
                    logTaskRecord(FacebookPhotoSyncManager.this, "任務完成", request);
                    if (request.getPhotoType() == 1) {
                        myPhotosDone = true;
                    } else {
                        tagPhotosDone = true;
                    }
                    // The photo type comes from the task code, so own and tagged photos are
                    // counted separately.
                    int photoType = TaskTypeMapper.convert(request.getType());
                    int nextOffset = request.getOffset() + request.getLimit();
                    long count = database.photoDao().countByType(photoType, 2);
                    // A check phase is queued only if more photos of this type are stored than
                    // this paging reached; for example, offset 100 plus limit 50 against 300
                    // stored photos starts a check at offset 150.
                    if (count > nextOffset) {
                        // 建立下一筆查詢記錄
                        int width = request.getOffset();
                        nextOffset = request.getLimit() + width;
                        int nextLimit = settings.getRequestEdgeLimit();
                        int nextTaskType;
                        if (request.getPhotoType() == 1) {
                            nextTaskType = R.integer.CHECK_MY_PHOTO;
                            database.taskDao().insert(nextOffset, nextLimit, R.integer.CHECK_MY_PHOTO);
                        } else {
                            nextTaskType = R.integer.CHECK_TAG_PHOTO;
                            database.taskDao().insert(nextOffset, nextLimit, R.integer.CHECK_TAG_PHOTO);
                        }
                        logAddTask(nextTaskType, nextOffset, nextLimit);
                        startTask(nextTaskType, null);
                    } else {
                        // With nothing left to rescan, the check flag is set directly, so the
                        // all-phases test can still pass.
                        if (request.getPhotoType() == 1) {
                            myPhotoCheckDone = true;
                        } else {
                            tagPhotoCheckDone = true;
                        }
                    }
                }
            } catch (Exception error) {
                ErrorReporter.getInstance().report(error);
            }
            callback.run();
        }
    }

    /**
     * Album counterpart of PhotoCheckTask: keeps rescanning album pages while one holds an album
     * updated in the last month, and sets albumCheckDone when a page has none.
     */
    class AlbumCheckTask implements Runnable {

        private AlbumCheckRequest request;
        private TaskResult response;
        private Action callback;

        AlbumCheckTask(AlbumCheckRequest request, TaskResult response, Action callback) {
            this.request = request;
            this.response = response;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                DebugLogger.writeDailyReport("RequestFacebook", response.logSummary(request));
                ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
                List fbResults = (List) response.getFbResults();
                Task task = request.getTaskRecord();

                if (hasRecentPhotos(fbResults)) {
                    // 建立下一筆要求
                    int nextTaskCode = request.getType();
                    int nextOffset = request.getOffset() + request.getLimit();
                    int nextLimit = settings.getRequestEdgeLimit();
                    database.taskDao().insert(nextOffset, nextLimit, nextTaskCode);
                    logAddTask(nextTaskCode, nextOffset, nextLimit);
                    startTask(request.getType(), null);
                    logTaskRecord(FacebookPhotoSyncManager.this, "Continue Check", request);
                } else {
                    // 刪除查詢記錄
                    database.taskObjectDao().deleteByTaskId(task.getId());
                    database.taskDao().delete(task.getId());
                    // There is only one album phase, so ending this scan sets the single album
                    // check flag.
                    albumCheckDone = true;
                    logTaskRecord(FacebookPhotoSyncManager.this, "完成檢查", request);
                }
            } catch (Exception error) {
                ErrorReporter.getInstance().report(error);
            }
            callback.run();
        }
    }

    /**
     * Handles one finished album page the same way PhotosTask handles photos, then also queues a
     * fetch for album cover photos not yet stored.
     */
    class AlbumsTask implements Runnable {

        private AlbumsRequest request;
        private TaskResult response;
        private Action callback;

        AlbumsTask(AlbumsRequest request, TaskResult response, Action callback) {
            this.request = request;
            this.response = response;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                DebugLogger.writeDailyReport("RequestFacebook", response.logSummary(request));
                ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
                List<Album> fbResults = (List) response.getFbResults();
                List<PendingChange> dbResults = response.getDbResults();
                Task task = request.getTaskRecord();

                // Same rule as for photos: a full page that changed the database keeps the phase
                // going.
                if (fbResults.size() == request.getLimit() && dbResults.size() != 0) {

                    // 記錄已取得的 ID
                    List<String> taskIdList = new ArrayList<>();
                    for (Album result : fbResults) {
                        taskIdList.add(result.getId());
                    }
                    database.taskObjectDao().saveIds(Long.parseLong(task.getId()), taskIdList);

                    // 更新統計數量
                    updateCounts(task.getTaskCode(), taskIdList);

                    // 更新查詢記錄
                    database.taskDao().update(task.getId(),
                            request.getOffset() + request.getLimit(),
                            settings.getRequestEdgeLimit());
                    // Unlike photo paging, the album limit is reset to the configured request edge
                    // limit, not kept at the request's own limit.
                    logTaskRecord(FacebookPhotoSyncManager.this, "Continue Request", request);
                } else {
                    // 刪除查詢記錄
                    database.taskObjectDao().deleteByTaskId(task.getId());
                    database.taskDao().delete(task.getId());
                    logTaskRecord(FacebookPhotoSyncManager.this, "完成要求", request);
                }
                // No record left for GET_ALBUMS means the album page phase is over.
                if (!startTask(request.getType(), null)) {
                    logTaskRecord(FacebookPhotoSyncManager.this, "任務完成", request);
                    albumsDone = true;
                    int nextOffset = request.getOffset() + request.getLimit();
                    long count = database.albumDao().countAll();
                    // Compares the stored album count with where paging stopped; for example, 120
                    // albums against offset 50 plus limit 50 start a check at offset 100.
                    if (count > nextOffset) {
                        database.taskDao().insert(nextOffset, settings.getRequestEdgeLimit(), R.integer.CHECK_ALBUM);
                        logAddTask(R.integer.CHECK_ALBUM, nextOffset, settings.getRequestEdgeLimit());
                        startTask(R.integer.CHECK_ALBUM, null);
                    } else {
                        albumCheckDone = true;
                    }
                }

                // Runs for every album page, whether paging goes on or not, and reads the database
                // changes as album rows.
                List<String> photoIds = new ArrayList<>();
                for (PendingChange result : response.getDbResults()) {
                    cmsp.obmevo.dao.Album album = (cmsp.obmevo.dao.Album) result.getValue();
                    String photoId = album.coverPhotoId();
                    // A cover ID is skipped if it is empty or that photo is already stored, so
                    // only missing covers are requested.
                    if (!TextUtils.isEmpty(photoId) && database.photoDao().findById(photoId) == null) {
                        photoIds.add(photoId);
                    }
                }
                // The cover fetch is submitted only if at least one cover is missing.
                if (photoIds.size() != 0) {
                    FetchPhotosTask item = new FetchPhotosTask(R.integer.GET_COVER_IDS,
                            photoIds,
                            settings.getRequestLikeLimit(),
                            settings.getRequestCommentLimit());
                    TaskManager.getInstance().addTask(item, 2).start();
                }

            } catch (Exception error) {
                ErrorReporter.getInstance().report(error);
            }
            callback.run();
        }
    }

    // 偵聽記錄異動
    private BiCallback<BaseTask, Object> taskListener = new BiCallback<BaseTask, Object>() {
        @Override
        public void onResult(BaseTask task, Object result) {
            try {
                task.getType();
                TaskResult response = (TaskResult) result;
                // Shared completion step passed to every handler; it runs after each result and
                // checks whether all six page and check phases are done.
                Action callback = new Action() {
                    @Override
                    public void run() {
                        try {
                            if (albumsDone
                                    && myPhotosDone
                                    && tagPhotosDone
                                    && albumCheckDone
                                    && myPhotoCheckDone
                                    && tagPhotoCheckDone) {
                                // Both listeners are removed before the loaders start, so later
                                // results from those loaders are not routed through these
                                // handlers.
                                TaskManager.getInstance().removeSuccessListener(taskListener);
                                TaskManager.getInstance().removeErrorListener(errorListener);
                                // The two loaders report back through albumListListener and
                                // photoListListener, which set albumListDone and photoListDone.
                                new CommentsLoader(albumListListener).start();
                                new LikesLoader(photoListListener).start();
                            }
                        } catch (Exception error) {
                            ErrorReporter.getInstance().report(error);
                        }
                    }
                };
                // Thread.run() is called, not start(), so each handler runs on the thread
                // delivering the result and finishes before onResult returns.
                if (task instanceof AlbumsRequest) {
                    new Thread(new AlbumsTask((AlbumsRequest) task, response, callback)).run();
                } else if (task instanceof AlbumCheckRequest) {
                    new Thread(new AlbumCheckTask((AlbumCheckRequest) task, response, callback)).run();
                } else if (task instanceof PhotosRequest) {
                    new Thread(new PhotosTask((PhotosRequest) task, response, callback)).run();
                } else if (task instanceof PhotoCheckRequest) {
                    new Thread(new PhotoCheckTask((PhotoCheckRequest) task, response, callback)).run();
                } else {
                    // Results from task types this manager did not build still run the completion
                    // check.
                    callback.run();
                }
            } catch (Exception error) {
                ErrorReporter.getInstance().report(error);
            }
        }
    };

    // 偵聽發生錯誤
    private BiCallback<BaseTask, Exception> errorListener = new BiCallback<BaseTask, Exception>() {
        @Override
        public void onResult(BaseTask task, Exception error) {
            try {
                ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
                // Errors are acted on only while a network is connected and only for the four
                // request types that carry a paging record; otherwise nothing is resubmitted.
                if (NetworkUtils.isConnected() && task instanceof TaskRecordProvider) {
                    FacebookTask facebookTask = (FacebookTask) task;
                    int taskCode = task.getType();
                    // A rate-limit error keeps the record's offset and retries with a smaller
                    // page; any other error is retried with the same record until the retry count
                    // runs out.
                    if (FacebookException.isTooManyRequest(error)) {
                        // 太多要求的錯誤
                        Task taskRecord = ((TaskRecordProvider) task).getTaskRecord();
                        if (taskRecord != null) {
                            // An edge limit of 12 or more is halved, and a smaller one is set to
                            // 25; for example, 50 becomes 25, 12 becomes 6, and 11 becomes 25.
                            int edgeLimit = (taskRecord.getEdgeLimit() >= 12) ? taskRecord.getEdgeLimit() / 2 : 25;
                            database.taskDao().update(taskRecord.getId(), taskRecord.getOffset(), edgeLimit);
                            startTask(taskCode, null);
                            logTaskRecord(FacebookPhotoSyncManager.this, "太多要求", (PagingParams) facebookTask);
                        }
                    } else {
                        // 重試
                        String symbol = facebookTask.getSymbol();
                        // The retry count is parsed from the request's label, and the next label
                        // records one more attempt; once the maximum is reached, the request is
                        // not resubmitted.
                        if (FacebookTask.parseRetryTimes(symbol) < FacebookTask.maxRetries) {
                            startTask(taskCode, FacebookTask.nextRetryLabel(symbol));
                        }
                    }
                }
            } catch (Exception error2) {
                ErrorReporter.getInstance().report(error2);
            }
        }
    };

    /**
     * Called when the likes loader finishes; with the comments loader's flag already set, it ends
     * the sync.
     */
    private BiCallback<LikesLoader, Object> photoListListener = new BiCallback<LikesLoader, Object>() {
        @Override
        public void onResult(LikesLoader task, Object result) {
            try {
                // Both list callbacks set their flag and test the pair under the same monitor, so
                // the pair is tested after each update and both flags are seen together.
                synchronized (lock) {
                    photoListDone = true;
                    if (photoListDone && albumListDone) {
                        notifyAllTasksDone();
                    }
                }
            } catch (Exception error) {
                ErrorReporter.getInstance().report(error);
            }
        }
    };

    /**
     * Called when the comments loader finishes; its logic mirrors photoListListener.
     */
    private BiCallback<CommentsLoader, Object> albumListListener = new BiCallback<CommentsLoader, Object>() {
        @Override
        public void onResult(CommentsLoader task, Object result) {
            try {
                synchronized (lock) {
                    albumListDone = true;
                    if (photoListDone && albumListDone) {
                        notifyAllTasksDone();
                    }
                }
            } catch (Exception error) {
                ErrorReporter.getInstance().report(error);
            }
        }
    };

    /**
     * Check request for own or tagged photos that keeps the database record it was built from, so
     * error handling can find that record again.
     */
    private class PhotoCheckRequest
            extends PhotoPageTask
            implements TaskRecordProvider {

        private Task taskRecord;

        @Override
        public Task getTaskRecord() {
            return taskRecord;
        }

        /**
         * Takes the offset from the record but the page size from the check edge limit setting, so
         * a limit halved in the record does not change check pages.
         */
        public PhotoCheckRequest(int type, Task taskRecord, int photoType) {
            super(type,
                    taskRecord.getOffset(),
                    settings.getCheckEdgeLimit(),
                    photoType);
            this.taskRecord = taskRecord;
        }
    }

    /**
     * Check request for albums, carrying its database record in the same way as PhotoCheckRequest.
     */
    private class AlbumCheckRequest
            extends FetchAlbumsTask
            implements TaskRecordProvider {

        private Task taskRecord;

        @Override
        public Task getTaskRecord() {
            return taskRecord;
        }

        /**
         * Like the photo check, only the offset comes from the record; the page size is the check
         * edge limit.
         */
        public AlbumCheckRequest(int type, Task taskRecord) {
            super(type,
                    taskRecord.getOffset(),
                    settings.getCheckEdgeLimit());
            this.taskRecord = taskRecord;
        }
    }

    /**
     * Page request for own or tagged photos built from a paging record, including the like and
     * comment limits to fetch with each photo.
     */
    private class PhotosRequest
            extends GetPhotosTask
            implements TaskRecordProvider {

        private Task taskRecord;

        @Override
        public Task getTaskRecord() {
            return taskRecord;
        }

        /**
         * Both offset and edge limit come from the record, so a limit changed by errorListener or
         * PhotosTask takes effect on the next submission.
         */
        public PhotosRequest(int type, Task taskRecord, int photoType) {
            super(type,
                    taskRecord.getOffset(),
                    taskRecord.getEdgeLimit(),
                    settings.getRequestLikeLimit(),
                    settings.getRequestCommentLimit(),
                    photoType);
            this.taskRecord = taskRecord;
        }
    }

    /**
     * Page request for albums built from a paging record, with the configured like and comment
     * limits.
     */
    private class AlbumsRequest
            extends GetAlbumsTask
            implements TaskRecordProvider {

        private Task taskRecord;

        @Override
        public Task getTaskRecord() {
            return taskRecord;
        }

        /**
         * Offset and edge limit come from the record, as with PhotosRequest.
         */
        public AlbumsRequest(int type, Task taskRecord) {
            super(type,
                    taskRecord.getOffset(),
                    taskRecord.getEdgeLimit(),
                    settings.getRequestLikeLimit(),
                    settings.getRequestCommentLimit());
            this.taskRecord = taskRecord;
        }
    }

    /**
     * Moves every record with this task code forward by the number of fetched IDs not yet stored
     * for that record, so later pages are not thrown off by newly added items; for example, offset
     * 100 with 3 unknown IDs becomes 103.
     */
    private void updateCounts(int taskCode, List<String> taskIdList) throws DatabaseException {
        ObmeVoDatabase database = ErrorReporter.getInstance().getDatabase();
        List<Task> taskList = database
                .taskDao()
                .findAllByTaskCode(taskCode);

        for (Task task : taskList) {
            int offset = task.getOffset();
            // Each of the fetched IDs is looked up once per record, so the cost grows with records
            // times IDs.
            for (String taskId : taskIdList) {

                // 尚未存在
                if (database.taskObjectDao().findObject(task.getId(), taskId) == null) {
                    offset++;
                }
            }

            // 更新未取得的計數
            if (task.getOffset() != offset) {
                // A record is written only when its offset actually changed, and its edge limit is
                // kept.
                database.taskDao().update(task.getId(), offset, task.getEdgeLimit());
            }
        }
    }

    /**
     * Returns true as soon as any item was updated after the cutoff one month before now; an empty
     * list returns false, which ends a check scan.
     */
    private boolean hasRecentPhotos(List photoList) {
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.MONTH, -1); // 1個月前
        long row_edit_time = limit.getTimeInMillis() / 1000; // updated times are stored in seconds
        boolean hasRecent = false;
        // The comparison is strict, so an item updated exactly at the cutoff second does not count
        // as recent.
        for (FbObject obj : (List<FbObject>) photoList) {
            // 只要有一張在限制期間內便算是有效
            if (obj.getUpdatedTime() > row_edit_time) {
                hasRecent = true;
                break;
            }
        }
        return hasRecent;
    }

    /**
     * Logs a record's offset, limit and task code; the request's type is its task code.
     */
    protected static void logTaskRecord(EventSource host, String title, PagingParams taskRecord) {
        String format = "offset=%d limit=%d";
        String msg = String.format(Locale.US, format, taskRecord.getOffset(), taskRecord.getLimit());
        logTaskCode(host, title, taskRecord.getType(), msg);
    }

    /**
     * Prefixes the message with the host's label and writes it to the RequestFacebook daily
     * report.
     */
    protected static void logMessage(EventSource host, String msg) {
        String format = "%s-%s";
        msg = String.format(Locale.US, format, host.getLabel(), msg);
        DebugLogger.writeDailyReport("RequestFacebook", msg);
    }

    /**
     * Builds a line of the form label-title(name):message, where name is the resource name of the
     * task code, and writes it to the RequestFacebook daily report.
     */
    protected static void logTaskCode(EventSource host, String title, int task_code, String msg) {
        String format = "%s-%s(%s):%s";
        String taskCodeName = AndroidUtils.getResourceName(task_code);
        msg = String.format(Locale.US, format, host.getLabel(), title, taskCodeName, msg);
        DebugLogger.writeDailyReport("RequestFacebook", msg);
    }

    /**
     * Label placed in front of each log line this manager writes.
     */
    @Override
    public String getLabel() {
        return "RequestFacebook";
    }
}
