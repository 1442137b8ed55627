/*
 * Holds app-wide update state in a lazily created singleton and offers an update by showing the
 * store chooser. promptUpdate asks AndroidUtils whether the configured version is newer and, if
 * so, shows AppChooser with a fixed title and no callback. The listener fields take DownloadTask
 * callbacks. Progress is forwarded to progressListener. A finished download starts the APK install
 * and deletes the file if that fails. An error is reported. Both the finish and error listeners
 * reset downloading.
 */
package cmsp.sdk.forms;

import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;

import cmsp.arvixe.api.AppConfig;
import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds.StringIds;
import cmsp.sdk.download.DownloadTask;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util2.FileUtils;

public class UpdateManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UpdateManager instance;

    private Action callback = null;
    private BiCallback<DownloadTask, Integer> progressListener = null;
    private boolean downloading = false;

    public void setCallback(Action callback) {
        this.callback = callback;
    }

    public void setProgressListener(BiCallback<DownloadTask, Integer> progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Reads progressListener on every call, so the listener can be set or replaced after this
     * forwarder has been handed out.
     */
    private BiCallback<DownloadTask, Integer> progressForwarder = new BiCallback<DownloadTask, Integer>() {

        @Override
        public void onResult(DownloadTask task, Integer result) {
            if (progressListener != null) {
                progressListener.onResult(task, result);
            }
        }
    };
    protected BiCallback<DownloadTask, Object> finishListener = new BiCallback<DownloadTask, Object>() {

        @Override
        public void onResult(DownloadTask task, Object result) {
            try {
                PackageInfo packageInfo = AndroidUtils.getPackageInfo();
                // Cleared before installApk, so the flag is already false if the install throws.
                downloading = false;
                AndroidUtils.installApk(packageInfo.packageName, task.getSavePath());
            } catch (Exception e) {
                CrashReporter.getInstance().buildReport(e);
                try {
                    // After a failed install the downloaded file is removed. A failure here gets
                    // its own report, separate from the install error.
                    FileUtils.deleteIfExists(task.getSavePath());
                } catch (Exception e2) {
                    CrashReporter.getInstance().buildReport(e2);
                }
            }
        }
    };
    protected BiCallback<DownloadTask, Exception> errorListener = new BiCallback<DownloadTask, Exception>() {

        @Override
        public void onResult(DownloadTask task, Exception ex) {
            downloading = false;
            // describe adds the task's details to the report alongside the exception.
            CrashReporter.getInstance().report(ex, task.describe());
        }
    };

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void promptUpdate(FragmentActivity activity, AppConfig config) {
        // When no update is available, nothing is shown.
        if (AndroidUtils.isUpdateAvailable(config.getAppVersion())) {
            AppChooser appChooser = new AppChooser();
            appChooser.show(activity, StringIds.have_new_version, null);
        }
    }

}
