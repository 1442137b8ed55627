/*
 * Builds the options screen. It shows the profile name and picture, binds the notification sound
 * checkbox to AppSettings, shows the database size and the cache volume's free space on the reset
 * item, and opens the bulletin and help pages in the in-app web viewer. While the fragment is
 * resumed it feeds APK download progress from UpdateManager into a progress bar. Reset asks for
 * confirmation, clears Glide's disk cache in the background, then wipes settings and files while
 * keeping the login id, and restarts the app. A hidden test section, shown for one profile id
 * only, edits the local database to simulate remote changes and shows crash logs.
 */
package obmevo.app;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.NotificationHelper;
import cmsp.obmevo.dao.Album;
import cmsp.obmevo.dao.CountedToken;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Like;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.dao.UserRecord;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.WebUrls;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.task.FacebookTask;
import cmsp.obmevo.task.FetchPhotoTagsTask;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.download.DownloadTask;
import cmsp.sdk.exception.DebugException;
import cmsp.sdk.forms.MessageDialogBuilder;
import cmsp.sdk.forms.TextDialogBuilder;
import cmsp.sdk.forms.UpdateManager;
import cmsp.sdk.forms.WebViewerActivity;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.FormatUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class OptionFragment extends BaseFragment {

    protected static String getFragmentName() { return "OptionFragment"; }

    ////////////////////////////////////////////////////////////////////////////////
    // Initialization

    private ConfigManager config = ConfigManager.getInstance2();

    public OptionFragment() {
    }

    ////////////////////////////////////////////////////////////////////////////////
    // UI

    private TextView userNameView;
    private ImageView userPictureView;
    /**
     * downloadProgress and downloadPercent are set in onCreateView and updated by
     * progressListener; a max of 0 marks that the download's total length is not yet known.
     */
    private ProgressBar downloadProgress;
    private TextView downloadPercent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super view is only a fallback: the inflated layout replaces it, and it is returned
        // only if inflation itself throws.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = inflater.inflate(R.layout.fragment_option, container, false);
            userNameView = (TextView) view.findViewById(R.id.user_name);
            userPictureView = (ImageView) view.findViewById(R.id.user_picture);
            CheckBox notificationSoundBox = (CheckBox) view.findViewById(R.id.enable_notification_sound);
            TextView resetView = (TextView) view.findViewById(R.id.reset);
            TextView bulletinView = (TextView) view.findViewById(R.id.bulletin);
            TextView helpView = (TextView) view.findViewById(R.id.help);

            // Test controls; this whole layout is hidden unless the profile id matches the fixed
            // id checked below.
            LinearLayout testLayout = (LinearLayout) view.findViewById(R.id.fragment_option_test_layout);
            TextView testInfoView = (TextView) view.findViewById(R.id.test_info);
            TextView photoChangedView = (TextView) view.findViewById(R.id.test_photo_changed);
            TextView userChangedView = (TextView) view.findViewById(R.id.test_user_changed);
            TextView objectNotFoundView = (TextView) view.findViewById(R.id.test_object_not_found);
            TextView noticeView = (TextView) view.findViewById(R.id.test_notice);
            TextView openLogView = (TextView) view.findViewById(R.id.open_log);
            TextView debugInfoView = (TextView) view.findViewById(R.id.debug_info);

            LinearLayout downloadApkLayout = (LinearLayout) view.findViewById(R.id.download_apk_layout);
            downloadProgress = (ProgressBar) view.findViewById(R.id.download_apk_progress);
            downloadPercent = (TextView) view.findViewById(R.id.download_apk_percent);


            // Sets this screen's title and removes all child views from activity.getToolbarCustomer().
            setupToolbar();

            // Show user information
            bindUserInfo();

            // Show notification sound option
            notificationSoundBox.setChecked(AppSettings.getInstance().isNotificationSoundEnabled());
            // Every toggle is written straight to AppSettings; there is no separate save step.
            notificationSoundBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AppSettings.getInstance().setNotificationSoundEnabled(isChecked);
                }
            });

            // Calculate data size
            String dataSize = FormatUtils.formatBytes(ErrorReporter.getInstance().getDatabase().getFileSize());
            // The reset item shows free space on the Glide cache volume, not the space the cache
            // uses; with no cache dir it shows 0 bytes.
            File path = GlideHelper.getCacheDir(AndroidUtils.getAppContext());
            String storageSize = FormatUtils.formatBytes(path != null ? path.getFreeSpace() : 0L);
            // The reset string takes two format arguments in this order: database file size, then
            // free storage.
            resetView.setText(String.format(getString(R.string.reset), dataSize, storageSize));
            resetView.setOnClickListener(resetClickListener);

            bulletinView.setOnClickListener(bulletinClickListener);
            helpView.setOnClickListener(helpClickListener);

            // Show Download APK
            if (UpdateManager.getInstance().isDownloading()) {
                // A max of 0 tells progressListener to read the content length on its first
                // callback.
                downloadProgress.setProgress(0);
                downloadProgress.setMax(0);
            } else {
                // The bar section is hidden only here at creation time; nothing in this class
                // makes it visible again.
                downloadApkLayout.setVisibility(View.GONE);
            }

            // TEST ONLY
            if (AppSettings.getInstance().getProfile().getId().equals("100000000000001")) {
                // The test listeners are attached only in this branch, so for other profiles these
                // views get no click handlers and sit inside the hidden layout.
                openLogView.setOnClickListener(logClickListener);
                testInfoView.setOnClickListener(tagTestListener);
                photoChangedView.setOnClickListener(photoChangedListener);
                userChangedView.setOnClickListener(userChangedListener);
                objectNotFoundView.setOnClickListener(objectNotFoundListener);
                noticeView.setOnClickListener(noticeListener);

                int logCount = CrashReporter.getInstance().countFiles();
                long albumCount = ErrorReporter.getInstance().getDatabase().albumDao().countAll();
                // These two counts fill the "Album Photo" and "Tag Photo" fields of the debug
                // text.
                long normalPhotoCount = ErrorReporter.getInstance().getDatabase().photoDao().countByType(1, 1);
                long taggedPhotoCount = ErrorReporter.getInstance().getDatabase().photoDao().countByType(2, 1);
                String lastFilePath = CrashReporter.getInstance().latestFile();
                // Locale.US keeps the %d counts in ASCII digits whatever the device locale is,
                // while the Locale line still prints the device default.
                debugInfoView.setText(String.format(Locale.US,
                        "host=%s\n" +
                                "Locale=%s\n" +
                                "Album=%d,Album Photo=%d,Tag Photo=%d\n" +
                                "log files:%d\n" + "last file:%s\n" + "log path:%s",
                        WebUrls.getHost(),
                        Locale.getDefault().toString(),
                        albumCount, normalPhotoCount, taggedPhotoCount,
                        logCount, lastFilePath, AndroidUtils.getLogDir()));
            } else {
                testLayout.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            // A failure part way through is only reported: views bound before it keep their setup,
            // later ones stay as laid out, and the fragment still shows.
            ErrorReporter.getInstance().report(ex);
        }

        return view;
    }

    @Override
    public void onResume() {
        try {
            // Registering here and clearing in onPause means progress callbacks only touch the
            // views while the fragment is resumed.
            UpdateManager.getInstance().setProgressListener(progressListener);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // Passing null detaches the listener, so no updates reach this fragment's views while
            // it is paused.
            UpdateManager.getInstance().setProgressListener(null);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void setupToolbar() {
        activity.getToolbar().setTitle(R.string.main_menu_option);
        activity.getToolbarCustomer().removeAllViews();
    }

    private void bindUserInfo() {
        User user = AppSettings.getInstance().getProfile();
        userNameView.setText(user.getName());
        // Glide is given the application context, so the load follows the application lifecycle
        // rather than this fragment's.
        GlideHelper.getRequestManager(AndroidUtils.getAppContext())
                .load(user.getPictureUrl())
            .centerCrop()
            .into(userPictureView);
    }

    private void openWebPage(String url) {
        // Opens the page in the app's own WebViewerActivity, passing the configured AdMob banner
        // id.
        WebViewerActivity.start(activity, url, false, config.getAdmobBannerId());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Events

    private BiCallback<DownloadTask, Integer> progressListener = new BiCallback<DownloadTask, Integer>() {
        @Override
        public void onResult(DownloadTask downloadTask, Integer progress) {
            // Only the first callback after the reset to 0 sets the total from the content length;
            // later callbacks keep it.
            if (downloadProgress.getMax() == 0) {
                downloadProgress.setMax(downloadTask.getContentLength());
            }
            downloadProgress.setProgress(progress);

            // Percent is progress divided by max, times 100; e.g. 512 of 2048 gives 25.0 before
            // formatting, shown as the formatted number plus "%".
            String s = FormatUtils.formatNumber(((double) progress) / downloadProgress.getMax() * 100.0, 2, false);
            downloadPercent.setText(s + "%");
        }
    };

    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MessageDialogBuilder.create(activity)
                    .setMessage(R.string.message_reset)
                    .setPositiveButton(new Action() {
                        @Override
                        public void run() {

                            // The wipe is passed to ResetDataTask as its callback, so it runs only
                            // after the Glide disk cache has been cleared.
                            new ResetDataTask(new Action() {
                                @Override public void run() {
                                    try {
                                        // The login id is read before clearAll erases it, then
                                        // written back, so the restarted app keeps the same login
                                        // id.
                                        String loginId = AppSettings.getInstance().getFacebookId();

                                        AppSettings.getInstance().clearAll();
                                        // The database is closed before the files directory is
                                        // cleared, so no open handle is left on the files being
                                        // deleted.
                                        ErrorReporter.getInstance().getDatabase().closeDatabase();
                                        FileUtils.clearDirectory(AndroidUtils.getFilesDirPath());

                                        AppSettings.getInstance().setLoginFacebookId(loginId);
                                        // Restarting comes last, once settings hold only the
                                        // restored login id.
                                        ErrorReporter.getInstance().restartApp();

                                    } catch(Exception ex) {
                                        ErrorReporter.getInstance().report(ex);
                                    }
                                }
                            }).execute();
                        }
                    })
                    .setNegativeButton(null)
                    .show();
        }
    };

    /**
     * Bulletin and help both open a URL taken from WebUrls in the in-app web viewer.
     */
    private View.OnClickListener bulletinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OptionFragment.this.openWebPage(WebUrls.getBulletinUrl());
        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OptionFragment.this.openWebPage(WebUrls.getHelpUrl());
        }
    };

    /**
     * Passing this fragment lets the log viewer and its button callbacks reach the activity and
     * string resources.
     */
    private View.OnClickListener logClickListener = new LogViewerClickListener(this);

    private View.OnClickListener tagTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Fetches tags for one fixed object id and shows the raw results as JSON; the task
                // runs asynchronously and, since only a success callback is set, the dialog opens
                // only on success.
                String altObjectId = "300000000000001";
                FacebookTask task = new FetchPhotoTagsTask(altObjectId);
                task.setSuccessCallback(new BiCallback<BaseTask, TaskResult>() {
                    @Override
                    public void onResult(BaseTask baseTask, TaskResult taskResult) {
                        // The results are cast to a raw List so Gson serializes whatever element
                        // objects it holds.
                        List list = (List) taskResult.getFbResults();

                        String json = new com.google.gson.Gson().toJson(list);
                        TextDialogBuilder.create(getActivity())
                                .setTitle("Tag Result")
                                .setMessage(json)
                                .show();
                    }
                });
                task.execute();

            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    private View.OnClickListener photoChangedListener = new View.OnClickListener() {
        // Assigned on each click and shared with updateAlbums and updatePhotos, which rely on
        // onClick setting it first.
        ObmeVoDatabase db;
        @Override
        public void onClick(View view) {
            try {
                db = ErrorReporter.getInstance().getDatabase();
                // Selects the newest photo by UpdatedTime; "limit 0,1" means offset 0, one row.
                // Its time is read before the edits below, which do not change photo times.
                String sql = String.format(Locale.US, "select * from %s order by %s desc limit %d,%d",
                        "Photo", "UpdatedTime", 0, 1);
                Photo photo = (Photo) db.queryRecord(3, sql, null);
                String photoUpdatedAt = cmsp.sdk.util2.DateUtils.formatMillis(photo.updatedTime(),
                        "yyyy-MM-dd'T'HH:mm:ss");
                String msg = "照片最後異動時間:" + photoUpdatedAt + "\n";

                // Album edits run before photo edits, and both append their log lines to the
                // message.
                msg += updateAlbums();
                msg += updatePhotos();

                // The full message is stored as debug info first, then a DebugException is
                // reported.
                AppSettings.getInstance().setDebugInfo(msg);
                ErrorReporter.getInstance().report(new DebugException("測試異動Facebok資料"));

                // msg is reassigned, so the dialog shows only the photo time, not the album and
                // photo logs.
                msg = "照片異動時間:" + photoUpdatedAt;
                MessageDialogBuilder.create(activity).setMessage(msg).show();

            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }

        // Renames the most recently updated albums, moves each UpdatedTime back by one, and points
        // each cover at a photo that has no AlbumId.
        private String updateAlbums() {
            long albumMinUpdatedTime =Integer.MAX_VALUE;

            String sql = String.format(Locale.US, "select * from %s where %s IS NULL limit %d,%d",
                    "Photo", "AlbumId", 0, 1);
            // The cover comes from a photo with a null AlbumId; if there is none, photo is null
            // and getId() throws inside the loop, and onClick reports it.
            Photo photo = (Photo) db.queryRecord(3, sql, null);

            ContentValues values = new ContentValues();
            String log = "";
            // Albums come back ordered by UpdatedTime, newest first; the loop handles whatever
            // count is returned, including none.
            List<Album> albums = db.albumDao().query("UpdatedTime desc", 0, 3);
            for (int i = 0; i < albums.size(); i++) {
                Album a = albums.get(i);
                // values is reused across passes, so it is cleared each time to drop the previous
                // album's fields.
                values.clear();
                values.put("Name", a.getName() + "[be updated for album]");
                // e.g. an UpdatedTime of 1000 is written back as 999.
                values.put("UpdatedTime", a.updatedTime() - 1L);
                values.put("CoverPhotoId", photo.getId());
                db.updateRow("Album", "_Id", a.getId(), values);
                log += String.format(Locale.US, "%d:update for album=%s\n",
                        i, a.getId());

                if (albumMinUpdatedTime > a.updatedTime()) {
                    albumMinUpdatedTime = a.updatedTime();
                }
            }
            return log;
        }

        // Walks photos newest first and edits at most one photo for likes and one for comments,
        // stopping once both are chosen; any other photo visited only gets a suffix on its Name.
        private String updatePhotos() {
            String commentPhotoId = null;
            String likePhotoId = null;
            String log = "";
            long photoMinUpdatedTime =Integer.MAX_VALUE;

            List<Photo> photos = db.photoDao().getPhotos(3, "UpdatedTime desc", 0, -1, 1);
            // e.g. if photo 0 qualifies for likes and photo 2 for comments, photos 0 to 2 are
            // touched and the loop stops before photo 3.
            for (int i = 0; i < photos.size() && (commentPhotoId==null || likePhotoId==null); i++) {
                Photo p = photos.get(i);
                photoMinUpdatedTime = photoMinUpdatedTime > p.updatedTime() ? p.updatedTime() : photoMinUpdatedTime;

                // Likes are checked first, so a photo over both limits is used for likes and the
                // comment case needs a later photo.
                if (likePhotoId==null && p.likeCount() > ConfigManager.getInstance2().getRequestLikeLimit()) {
                    int likeCount = p.likeCount();
                    // The stored count drops by one and the photo's Like rows are deleted; e.g. 12
                    // becomes 11 and the log shows "12 >> 11".
                    likeCount += -1;

                    ContentValues values = new ContentValues();
                    values.put("Name", p.getName() + "[be updated for like]");
                    values.put("LikeCount", likeCount);
                    db.updateRow("Photo", "_Id", p.getId(), values);
                    db.deleteWhere("Like", "ObjectId", p.getId());

                    likePhotoId = p.getId();
                    log += String.format(Locale.US, "%d:update for like=%s %d >> %d\n",
                            i, p.getId(), likeCount+1, likeCount);

                } else if (commentPhotoId==null && p.commentCount() > ConfigManager.getInstance2().getRequestCommentLimit()) {
                    int commentCount = p.commentCount();
                    // Same as the like case, but for CommentCount and the photo's Comment rows.
                    commentCount += -1;

                    ContentValues values = new ContentValues();
                    values.put("Name", p.getName() + "[be updated for comment]");
                    values.put("CommentCount", commentCount);
                    db.updateRow("Photo", "_Id", p.getId(), values);
                    db.deleteWhere("Comment", "ObjectId", p.getId());

                    commentPhotoId = p.getId();
                    log += String.format(Locale.US, "%d update for comment=%s %d >> %d\n",
                            i, p.getId(), commentCount+1, commentCount);

                } else {
                    // Photos matching neither case keep their counts; only the name gets the
                    // suffix.
                    db.updateString("Photo", "_Id", p.getId(), "Name", p.getName() + "[be updated]");
                    log += String.format(Locale.US, "%d update for keep=%s like=%d, comment=%d\n",
                            i, p.getId(), p.likeCount(), p.commentCount());
                }
            }
            return log;
        }
    };

    /**
     * Takes the first stored user, renames it, and swaps its picture URL for a stored photo's
     * image source; get(0) throws on an empty user table, and the exception is reported.
     */
    private View.OnClickListener userChangedListener = new View.OnClickListener() {
        ObmeVoDatabase db;
        @Override
        public void onClick(View view) {
            try {
                db = ErrorReporter.getInstance().getDatabase();

                UserRecord user = db.userDao().query(0, 1).get(0);
                db.updateString("User", "_Id", user.getId(), "Name", "[be changed]");

                Photo photo = db.photoDao().queryPage(1, 1);
                db.updateString("User", "_Id", user.getId(), "PictureUrl", photo.getImageSource());

                String msg ="變更使用者:" + user.getId();
                MessageDialogBuilder.create(activity).setMessage(msg).show();

            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    /**
     * Adds records with id "999999": copies of an existing photo, album and user, plus likes from
     * that id on comment ids "0" to "9". Each insert is skipped when its row already exists, so
     * repeat clicks add nothing new, though the CommentCount updates run every time.
     */
    private View.OnClickListener objectNotFoundListener = new View.OnClickListener() {
        ObmeVoDatabase db;
        @Override
        public void onClick(View view) {
            try {
                db = ErrorReporter.getInstance().getDatabase();
                // for photo test
                Photo photo = db.photoDao().queryPage(1, 1);
                // The photo object was loaded before this update, so the copy inserted below keeps
                // the old comment count, not 100.
                db.updateInt("Photo", "_Id", photo.getId(), "CommentCount", 100);
                if (db.photoDao().findById("999999") == null) {
                    // Changing the id on the loaded object and inserting it creates a new row and
                    // leaves the original row as it is.
                    photo.setId("999999");
                    db.insert(photo);
                }
                // For album test
                Album album = db.albumDao().findFirst();
                db.updateInt("Album", "_Id", album.getId(), "CommentCount", 100);
                if (db.albumDao().findById("999999") == null) {
                    album.setId("999999");
                    db.insert(album);
                }
                // For user test
                if (db.userDao().findById("999999") == null) {
                    // The user to copy is found through the first friend token from the comment
                    // table, whose value is used as a user id; get(0) throws if none exist.
                    CountedToken countedToken = db.commentDao().queryFriends(0, 1).get(0);
                    UserRecord user = db.userDao().findById(countedToken.getValue());
                    // The copy gets its new id through setRowId, and its name is overwritten after
                    // the insert.
                    user.setRowId("999999");
                    db.insert(user);
                    db.updateString("User", "_Id", "999999", "Name", "[new user]");
                }
                // For comment & like test
                for (int i = 0; i < 10; i++) {
                    String commentId = "" + i;
                    // findLike keeps each of the ten likes from being inserted twice.
                    if (db.likeDao().findLike(commentId, "999999") ==null) {
                        JSONObject json = new JSONObject();
                        json.put("id", "999999");
                        // The graph Like is built from JSON holding only the id, then stored with
                        // the comment id as the object it belongs to.
                        Like like = new Like(new cmsp.obmevo.graph.Like(json), commentId);
                        db.insert(like);
                    }
                }

                String msg ="插入不存在的物件";
                MessageDialogBuilder.create(activity).setMessage(msg).show();

            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    /**
     * Picks the photo with a positive CommentCount, no AlbumId and the latest CommentTime, and
     * lowers its stored count by one, e.g. 5 to 4; the id is also logged under the notification
     * tag.
     */
    private View.OnClickListener noticeListener = new View.OnClickListener() {
        ObmeVoDatabase db;
        @Override
        public void onClick(View view) {
            try {
                db = ErrorReporter.getInstance().getDatabase();
                String sql = String.format(Locale.US, "select * from %s where %s>0 and %s is null order by %s desc limit %d,%d",
                        "Photo", "CommentCount", "AlbumId", "CommentTime",0, 1);
                Photo photo = (Photo) db.queryRecord(3, sql, null);
                // The "> 0" filter in the query keeps this from going below 0.
                int commentCount = photo.commentCount()-1;
                db.updateInt("Photo", "_Id", photo.getId(), "CommentCount", commentCount);

                String msg ="變更照片物件:" + photo.getId();
                Log.d(NotificationHelper.TAG, "update photo:" + photo.getId());
                MessageDialogBuilder.create(activity).setMessage(msg).show();

            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Reset All Data

    private class ResetDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the main thread once the disk cache clear has finished.
         */
        private Action callback;

        public ResetDataTask(Action callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, since Glide's disk cache must be cleared off the main
            // thread.
            Glide.get(AndroidUtils.getAppContext()).clearDiskCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The callback starts only after doInBackground returns, so the settings and file wipe
            // begins once Glide's disk cache is already empty.
            this.callback.run();
        }
    }
}
