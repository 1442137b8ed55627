/*
 * Builds, posts and removes one status-bar notification about a changed object. showNotification
 * wraps the object's table code, id and change type in an intent that opens LoginActivity. It then
 * gets a title from getNoticeTitle, picked by change type and table code, and text from
 * getNoticeContent, read from the database. The notification is posted under the fixed id 200,
 * which cancelNotification also uses, so both methods must keep the same value. Callers share one
 * instance obtained through getInstance.
 */
package cmsp.obmevo.controller;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import obmevo.app.LoginActivity;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.dao.Photo;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.task.ObjectRef;
import cmsp.obmevo.ii.R;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util2.DateUtils;

import java.util.Locale;

public class NotificationHelper {

    /**
     * Created lazily by the first getInstance call and reused by every later call.
     */
    private static NotificationHelper instance;

    public static final String TAG = NotificationHelper.class.getSimpleName();

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public void showNotification(ObjectRef ref) {
        // Must match the id in cancelNotification, or that method will not remove this
        // notification.
        int nMID = 200;

        // The extras travel with the intent so that LoginActivity can find the object: the table
        // code, the id converted to a String, and the change type.
        final Intent authIntent = new Intent(AndroidUtils.getAppContext(), LoginActivity.class);
        authIntent.putExtra("TABLE_ID", ref.getTableCode());
        authIntent.putExtra("OBJECT_ID", "" + ref.getId());
        authIntent.putExtra("CHANGE_TYPE", ref.getChangeType());
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        authIntent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        /* Pending intent that opens LoginActivity when the notification is tapped */
        PendingIntent contentIntent = PendingIntent.getActivity(AndroidUtils.getAppContext(), 0,
                authIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getNoticeTitle(ref);
        String content = getNoticeContent(ref);
        // When sound is enabled the notification plays the default sound, otherwise it only uses
        // the default lights.
        int defaults = AppSettings.getInstance().isNotificationSoundEnabled()
                ? Notification.DEFAULT_SOUND
                : Notification.DEFAULT_LIGHTS;

        /* Creates the notification to be shown */
        Notification notice;
        // On API 16 and later the platform builder is used. Older releases fall back to the
        // support-library builder in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(AndroidUtils.getAppContext())
                    .setSmallIcon(R.drawable.app_ii_icon)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setDefaults(defaults)
                    .setContentIntent(contentIntent);
            notice = builder.build();
        } else {
            NotificationCompat.Builder notice_builder;

            // Creating the new notification in a backward compatible manner
            notice_builder = new NotificationCompat.Builder(AndroidUtils.getAppContext());

            // Auto-cancel removes the notification once the user taps it.
            notice_builder.setAutoCancel(true)
                    // Brief description of the Notification to show to the user
                    .setContentTitle(title)
                    // Detailed description of the Notification to show to the user
                    .setContentText(content)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.app_ii_icon)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setShowWhen(true);

            notice = notice_builder.build();
        }

        // Replace any earlier notification with this one
        NotificationManager manager = (NotificationManager) AndroidUtils.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll clears every notification this app has posted, not only id 200, before the new
        // one is shown.
        manager.cancelAll();
        manager.notify(nMID, notice);
    }

    /**
     * Removes only the notification with id 200 and leaves any others in place.
     */
    public void cancelNotification() {
        int nMID = 200;
        NotificationManager manager = (NotificationManager) AndroidUtils.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(nMID);
    }

    private String getNoticeTitle(ObjectRef ref) {
        String title;
        // A value of 3 selects a comment title and 2 a like title; table code 2 picks the album
        // wording. Any other value falls through to the new photo title.
        if (ref.getChangeType() == 3) {
            // Table code 2 selects the album wording, and any other code selects the photo
            // wording. For example, change type 2 with table code 5 gives the photo like title.
            if (ref.getTableCode() == 2) {
                title = AndroidUtils.getAppContext().getString(R.string.notice_title_album_comment);
            } else {
                title = AndroidUtils.getAppContext().getString(R.string.notice_title_photo_comment);
            }
        } else if (ref.getChangeType() == 2) {
            if (ref.getTableCode() == 2) {
                title = AndroidUtils.getAppContext().getString(R.string.notice_title_album_like);
            } else {
                title = AndroidUtils.getAppContext().getString(R.string.notice_title_photo_like);
            }
        } else {
            title = AndroidUtils.getAppContext().getString(R.string.notice_title_new_photo);
        }
        return title;
    }

    private String getNoticeContent(ObjectRef ref) {
        String content;
        try {
            ObmeVoDatabase db = ErrorReporter.getInstance().getDatabase();
            // For comments and likes, the text shows how many comments and likes the object has,
            // filled into the string resource template.
            if (ref.getChangeType() == 3 || ref.getChangeType() == 2) {
                long commentCount = db.commentDao().countByObject(ref.getId());
                long likeCount = db.likeDao().countByObject(ref.getId());
                String template = AndroidUtils.getAppContext().getString(R.string.notice_content_count);
                // Locale.US makes the counts format with ASCII digits whatever the device language
                // is.
                content = String.format(Locale.US, template, commentCount, likeCount);
            } else {
                // For any other change type the object is looked up as a photo. Its name is shown,
                // or its creation time when the name is empty.
                Photo photo = db.photoDao().findById(ref.getId());
                if (!TextUtils.isEmpty(photo.getName())) {
                    content = photo.getName();
                } else {
                    content = DateUtils.formatSeconds(photo.createdTime(), "yyyy-MM-dd HH:mm");
                }
            }
        } catch (Exception e) {
            // If the lookup or the formatting throws, the exception message becomes the
            // notification text and the error is passed to ErrorReporter.
            content = e.getMessage();
            ErrorReporter.getInstance().report(e);
        }
        return content;
    }
}
