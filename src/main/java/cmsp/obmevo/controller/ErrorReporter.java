/*
 * Provides one shared instance for app-wide services: error reporting, the per-user database and
 * its migration, server host setup, Facebook login and permission dialogs, an interstitial ad,
 * Glide image loading, and server updates of user timestamps. Every report call ends in
 * reportErrorWithList. That method drops network errors and reports made with no signed-in user,
 * and appends details gathered from the exception's cause chain before handing everything to
 * CrashReporter. The receivers call initWithContext and then migrateDatabase, so the app context
 * and server host are set before the database is opened. apiCallback handles server replies to the
 * timestamp requests and stores login results.
 */
package cmsp.obmevo.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.exception.WebApiException;
import cmsp.arvixe.net.ApiCallback;
import cmsp.arvixe.net.ApiRequest;
import cmsp.arvixe.report.CrashReporter;
import cmsp.arvixe.report.DebugLogger;
import obmevo.app.GlideHelper;
import obmevo.app.ImageRequestBuilder;
import obmevo.app.LoginActivity;
import cmsp.obmevo.dao.ObmeVoDatabase;
import cmsp.obmevo.exception.FacebookException;
import cmsp.obmevo.graph.FacebookConfig;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.PhotoStats;
import cmsp.obmevo.model.UserRequest;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.ads.InterstitialAd;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.forms.MessageDialogBuilder;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.IntentHelper;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ErrorReporter {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ErrorReporter instance;

    /**
     * Cached by getDatabase and replaced on every migrateDatabase call.
     */
    private ObmeVoDatabase userDatabase = null;

    /**
     * Built once; later createInterstitial calls return this same object.
     */
    private InterstitialAd interstitialAd;

    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    private ErrorReporter() {

    }

    /**
     * True only when the stored Facebook id equals FacebookConfig.appId; a null id gives false.
     */
    public static boolean isAdmin() {
        String fid = AppSettings.getInstance().getFacebookId();
        return fid != null && FacebookConfig.appId.equals(fid);
    }

    /**
     * The first call builds the ad from the configured page id, sets its gender to requestType and
     * starts loading. Later calls return the cached ad unchanged, whatever requestType they pass.
     */
    public InterstitialAd createInterstitial(int requestType) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(ConfigManager.getInstance2().getAdmobPageId());
            interstitialAd.setGender(requestType);
            interstitialAd.load();
        }
        return interstitialAd;
    }

    public PhotoStats getPhotoStats() {
        return AppSettings.getInstance().getLoginResult();
    }

    /**
     * The host is read from the app_server string resource and passed through
     * ConfigManager.getApiServer, whose result becomes the server host.
     */
    public void initWithContext(Context context) {
        AndroidUtils.setAppContext(context);
        String appHost = AndroidUtils.getAppContext().getString(R.string.app_server);
        appHost = ConfigManager.getInstance2().getApiServer(appHost);
        ServerUrls.setHostAndVersion(appHost, "obmevo");
    }

    public void setServerHost(String host) {
        ServerUrls.setHostAndVersion(host, "obmevo");
    }

    /**
     * Opens the database for the current Facebook id only once. A later change of the stored id is
     * not seen here until migrateDatabase replaces the cached database.
     */
    public ObmeVoDatabase getDatabase() throws DatabaseException {
        if (userDatabase == null) {
            userDatabase = new ObmeVoDatabase(AppSettings.getInstance().getFacebookId());
        }
        return userDatabase;
    }

    /**
     * Always opens a fresh database for the current Facebook id, replacing the cached one. When
     * sync is true, it also starts a photo sync if none is running.
     */
    public void migrateDatabase(boolean sync) throws DatabaseException, TaskException {
        ServerUrls.setUser(AppSettings.getInstance());
        String fid = AppSettings.getInstance().getFacebookId();
        userDatabase = new ObmeVoDatabase(fid);

        // an outdated database is dropped and recreated, keeping only the profile and login id
        if (userDatabase.getDatabase().getVersion() < 3) {
            // The file is closed before it is deleted; the new ObmeVoDatabase then replaces the
            // handle to the deleted file.
            userDatabase.closeDatabase();
            FileUtils.deleteIfExists(userDatabase.getDatabasePath());
            userDatabase = new ObmeVoDatabase(fid);
            // The profile is read before clearAll and written back after it, because clearAll
            // would otherwise drop it.
            User user = AppSettings.getInstance().getProfile();
            AppSettings.getInstance().clearAll();
            AppSettings.getInstance().setProfile(user);
            AppSettings.getInstance().setLoginFacebookId(fid);
        }

        // starts syncing
        if (sync) {
            // Checking isRunning first keeps a second sync from starting on top of a running one.
            if (!FacebookPhotoSyncManager.getInstance().isRunning()) {
                FacebookPhotoSyncManager.getInstance().startSync();
            }
        }
    }

    /**
     * Shows a confirmation dialog. Only the positive button starts the publish-permission login,
     * passing the fragment so the login result returns to it.
     */
    public void requestPermissions(final Fragment fragment) {
        MessageDialogBuilder.create(fragment.getContext())
                .setMessage(R.string.confirm_facebook_permission)
                .setPositiveButton(new cmsp.sdk.util.Action() {
                    @Override
                    public void run() {
                        LoginManager.getInstance().logInWithPublishPermissions(fragment, FacebookConfig.Permissions.publishPermissions);
                    }
                })
                .setNegativeButton(null).show();
    }

    /**
     * Sets the Facebook app id from config before initializing the SDK, then registers the
     * callback with LoginManager. The caller must forward activity results to the returned
     * CallbackManager for the callback to fire.
     */
    public com.facebook.CallbackManager registerLoginCallback(com.facebook.FacebookCallback<LoginResult> callback) {

        com.facebook.FacebookSdk.setApplicationId(ConfigManager.getInstance2().getFacebookAppId());
        com.facebook.FacebookSdk.sdkInitialize(AndroidUtils.getAppContext());
        final com.facebook.CallbackManager callbackManager = com.facebook.CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, callback);
        return callbackManager;
    }

    public void promptRateApp(final FragmentActivity activity) {
        MessageDialogBuilder.create(activity)
                .setMessage(R.string.confirm_goto_app_page)
                .setPositiveButton(new cmsp.sdk.util.Action() {
                    @Override
                    public void run() {
                        try {
                            IntentHelper.openFacebookPage(activity, ConfigManager.getInstance2().getFansPageId());
                            // Runs only after the page opened without throwing; an exception skips
                            // the timestamp update and is reported.
                            updateLikeFansPageTime();
                        } catch (Exception e1) {
                            ErrorReporter.getInstance().report(e1);
                        }
                    }
                }, R.string.goto_app_page)
                .setNegativeButton(null, R.string.next_time).show();
        // Set to "stop" as soon as the dialog is shown, whichever button is chosen. The positive
        // button later overwrites it with a timestamp through updateLikeFansPageTime.
        PhotoStats qnUser = AppSettings.getInstance().getLoginResult();
        qnUser.setLikeFansPageTime("stop");
        AppSettings.getInstance().setLoginResult(qnUser);

    }

    /**
     * Stores the new timestamp locally before sending it to the server, so the local value stays
     * even if the request fails. The reply goes to apiCallback.
     */
    public void updateLikeFansPageTime() throws JSONException {
        String now = DateUtils.nowTimestamp();
        PhotoStats syncState = AppSettings.getInstance().getLoginResult();
        syncState.setLikeFansPageTime(now);
        AppSettings.getInstance().setLoginResult(syncState);

        UserRequest.UpdateLikeFansPageTimeRequest payload = UserRequest.UpdateLikeFansPageTimeRequest
                .createLikeFansPageTimeRequest(AppSettings.getInstance().getFacebookId(), now);
        // apiCallback stores data only for LoginRequest payloads, so for this request a 200 reply
        // changes nothing. Any other code goes to handleWebError.
        new UserRequest(payload).setCallback(apiCallback).execute();

    }

    /**
     * Same pattern as updateLikeFansPageTime, for the support-us time.
     */
    public void updateSupportUsTime() throws JSONException {
        String now = DateUtils.nowTimestamp();
        PhotoStats syncState = AppSettings.getInstance().getLoginResult();
        syncState.setSupportUsTime(now);
        AppSettings.getInstance().setLoginResult(syncState);

        UserRequest.UpdateSupportUsTimeRequest payload = UserRequest.UpdateSupportUsTimeRequest.createSupportUsTimeRequest(AppSettings.getInstance().getFacebookId(), now);
        new UserRequest(payload).setCallback(apiCallback).execute();
    }

    public void loadImage(String path, ImageView view) {
        showImage(GlideHelper.getRequestManager(AndroidUtils.getAppContext())
                .load(path).listener(new ImageListener(path)), view);
    }

    /**
     * The key becomes a Glide signature, so a new key loads the image again instead of reusing the
     * cached copy for the same path.
     */
    public void loadImage(String path, ImageView view, String key) {
        showImage(GlideHelper.getRequestManager(AndroidUtils.getAppContext())
                .load(path).listener(new ImageListener(path))
                .signature(new ObjectKey(key)), view);
    }

    public void loadImage(Uri path, ImageView view) {
        showImage(GlideHelper.getRequestManager(AndroidUtils.getAppContext())
                .load(path).listener(new ImageListener(path.toString())), view);
    }

    public void loadThumbnail(File file, ImageView view, String key) {
        showImage(GlideHelper.getRequestManager(AndroidUtils.getAppContext())
                .load(file).listener(new ImageListener(file.getPath())).signature(new ObjectKey(key)), view);
    }

    /**
     * Both callbacks return false, which lets Glide go on with its default handling: the error
     * drawable on failure, and the resource set into the view on success.
     */
    private class ImageListener implements RequestListener<Drawable> {
        String url;

        ImageListener(String path) {
            this.url = path;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object path, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object path, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * Every load shows the wait drawable while loading, the unknown drawable on error, and is
     * center-cropped into the view.
     */
    private void showImage(ImageRequestBuilder<Drawable> builder, ImageView image) {
        builder.placeholder(R.drawable.wait)
                .error(R.drawable.unknown)
                .centerCrop()
                .into(image);
    }

    /**
     * Asks the system to start LoginActivity as a new task with the activities above it cleared,
     * then kills this process. The start request is sent before the kill.
     */
    public void restartApp() {
        Intent intent = new Intent(AndroidUtils.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AndroidUtils.getAppContext().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sends the pending report files now; the upload first trims the stored reports when there
     * are too many.
     */
    public void flush() {
        DebugLogger.getInstance().uploadLogs();
    }

    public void report(Throwable exception) {
        // Always adds one extra entry made by CrashReporter.createExtraEntry with the text "is
        // null".
        ErrorReporter.getInstance().report(exception, CrashReporter.createExtraEntry("is null"));
    }

    /**
     * A null info sends no extra list; otherwise the single pair is wrapped in a one-element list.
     */
    public void report(Throwable exception, Pair<String, String> info) {
        if (info == null) {
            reportErrorWithList(exception, null);
        } else {
            List<Pair<String, String>> list = new ArrayList<>();
            list.add(info);
            reportErrorWithList(exception, list);
        }
    }

    /**
     * Reports only non-network exceptions, and only while ServerUrls holds a user with a Facebook
     * id. Pairs from the caller come first, followed by pairs from the cause chain. Any exception
     * raised while reporting is caught and passed to CrashReporter.buildReport.
     */
    public void reportErrorWithList(Throwable exception, List<Pair<String, String>> list) {
        // network errors and errors without a signed-in user are not reported
        try {
            if (!NetworkUtils.isNetworkException(exception)
                    && ServerUrls.getUser() != null
                    && ServerUrls.getUser().getFacebookId() != null) {
                List<Pair<String, String>> infos = new ArrayList<>();
                // A null or empty list adds no pairs.
                if (list != null && list.size() != 0) {
                    infos.addAll(list);
                }
                List<Pair<String, String>> ex = collectErrorInfo(exception);
                infos.addAll(ex);
                CrashReporter.getInstance().report(exception, infos);
            }
        } catch (Exception e1) {
            CrashReporter.getInstance().buildReport(e1);
        }
    }

    public void handleWebError(final FragmentActivity activity, ApiRequest request) {
        // The payload is released in every case, even when nothing is reported.
        request.getPayload().release();
        // Reports only when an activity is given and the response code is 290. apiCallback passes
        // null here, so no report is made from that path.
        if (activity != null && request.getResponseCode() == 290) {
            report(new WebApiException(request));
        }
    }

    /**
     * Only login errors are acted on, by reporting them; cancel and success do nothing here.
     */
    public com.facebook.FacebookCallback<LoginResult> loginCallback = new com.facebook.FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
        }

        @Override
        public void onError(com.facebook.FacebookException e) {
            report(e);
        }
    };

    /**
     * On HTTP 200 with a LoginRequest payload, the response is saved as the login result. Other
     * codes go to handleWebError. An exception while handling the reply, or a transport error, is
     * reported as a WebApiException wrapping the request.
     */
    public ApiCallback apiCallback = new ApiCallback() {
        @Override
        public void onSuccess(ApiRequest request) {
            try {
                if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (request.getPayload() instanceof UserRequest.LoginRequest) {
                        UserRequest.LoginRequest res = (UserRequest.LoginRequest) request.getPayload();
                        AppSettings.getInstance().setLoginResult(res.getResponse());
                    }
                } else {
                    handleWebError(null, request);
                }
            } catch (Exception e) {
                report(new WebApiException(request, e));
            }
        }

        @Override
        public void onError(ApiRequest request, Exception ex) {
            report(new WebApiException(request, ex));
        }
    };


    /**
     * Walks the cause chain from the outer exception inward and adds pairs for each
     * FacebookException, DatabaseException and TaskException it meets. Other types add nothing,
     * but the walk continues. For example, a TaskException caused by a DatabaseException yields
     * the task's description pairs followed by the database pairs.
     */
    private static List<Pair<String, String>> collectErrorInfo(Throwable cause) {
        List<Pair<String, String>> errorInfo = new ArrayList<>();
        Throwable e = cause;
        while (e != null) {
            if (e instanceof FacebookException) {
                com.facebook.FacebookRequestError err = ((FacebookException) e).getFacebookError();
                errorInfo.add(new Pair("Facebook.ErrorCode", Integer.toString(err.getErrorCode())));
                errorInfo.add(new Pair("Facebook.ErrorMessage", err.getErrorMessage()));
                errorInfo.add(new Pair("Facebook.RecoveryMessage", err.getErrorRecoveryMessage()));
                errorInfo.add(new Pair("Facebook.ErrorType", err.getErrorType()));
                errorInfo.add(new Pair("Facebook.ErrorUserTitle", err.getErrorUserTitle()));
                errorInfo.add(new Pair("Facebook.ErrorUserMessage", err.getErrorUserMessage()));
                // A null request result or inner exception is written as "is null", so these keys
                // are present whenever a Facebook error is seen.
                if (err.getRequestResult() != null) {
                    errorInfo.add(new Pair("Facebook.RequestResult", err.getRequestResult().toString()));
                } else {
                    errorInfo.add(new Pair("Facebook.RequestResult", "is null"));
                }
                errorInfo.add(new Pair("Facebook.RequestStatusCode", Integer.toString(err.getRequestStatusCode())));
                errorInfo.add(new Pair("Facebook.SubErrorCode", Integer.toString(err.getSubErrorCode())));
                if (err.getException() != null) {
                    errorInfo.add(new Pair("Facebook.Exception", AndroidUtils.stackTraceToString(err.getException(), false)));
                } else {
                    errorInfo.add(new Pair("Facebook.Exception", "is null"));
                }
            } else if (e instanceof DatabaseException) {
                DatabaseException db = (DatabaseException) e;
                errorInfo.addAll(db.getInfos());
            } else if (e instanceof TaskException) {
                TaskException taskE = (TaskException) e;
                BaseTask task = taskE.getTask();
                // A TaskException without a task adds no pairs.
                if (task != null) {
                    errorInfo.addAll(task.describe());
                }
            }
            e = e.getCause();
        }
        return errorInfo;
    }
}
