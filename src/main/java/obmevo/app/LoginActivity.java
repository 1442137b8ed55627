/*
 * Runs the startup sign-in screen: it waits for a server host, loads remote configuration, then
 * either resumes an existing Facebook session or shows a sign-in button. The path is onResume,
 * then requestAppInfo, then webApiCallback, then refreshLoginState, then fetchUserProfile, then
 * loginTaskCallback, then openMainScreen, which finishes this activity. A manual Facebook login
 * goes through the button listener, and its result comes back through onActivityResult and
 * callbackManager into facebookCallback, which joins the same profile fetch. Every failure branch
 * hides the progress bar and shows the sign-in button again. Async tasks started here are kept in
 * a list so onDestroy can cancel them.
 */
package obmevo.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmsp.arvixe.exception.WebApiException;
import cmsp.arvixe.net.ApiCallback;
import cmsp.arvixe.net.ApiRequest;
import cmsp.arvixe.net.ConfigRequest;
import cmsp.arvixe.report.DebugLogger;
import cmsp.obmevo.controller.Analytics;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.controller.NotificationHelper;
import cmsp.obmevo.graph.FacebookConfig;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.UserRequest;
import cmsp.obmevo.model.WebUrls;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.obmevo.task.MeRequest;
import cmsp.obmevo.task.TaskResult;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.download.NetworkRetryHandler;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.forms.InputDialogFragment;
import cmsp.sdk.forms.MessageDialogBuilder;
import cmsp.sdk.forms.WebViewerActivity;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.widget.FrameFlatButton;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {

    private final String tag = LoginActivity.class.getSimpleName();
    /**
     * Set only once a host has been selected, so later resumes do not start host selection again.
     */
    private boolean serverReady = false;
    private boolean loading = false;
    private NetworkRetryHandler serverClient;
    private TextView virtualPathView;
    private FrameFlatButton signInButton;
    private ProgressBar waitProgress;
    private CallbackManager callbackManager; // Facebook Callback
    /**
     * Tasks that onDestroy cancels; a task is added only on the paths that call tasks.add.
     */
    private List<BaseTask> tasks = new ArrayList<>();

    /**
     * Handles the configuration response; both success and error end in refreshLoginState, so the
     * user always reaches either the profile fetch or a visible sign-in button.
     */
    private ApiCallback webApiCallback = new ApiCallback() {
        @Override
        public void onSuccess(ApiRequest request) {
            try {
                // A completed call with a non-200 status is handed to the web error handler
                // instead of being parsed.
                if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ConfigRequest.ConfigBody response =
                            (ConfigRequest.ConfigBody) request.getPayload();
                    JSONObject obj = response.getResponseJson();
                    ConfigManager config = ConfigManager.getInstance2();
                    // Read before loadConfig stores the new id
                    String oldAppId = config.getFacebookAppId();

                    config.loadConfig(obj);

                    // Clear Facebook session if the App ID is different
                    String newAppId = config.getFacebookAppId();
                    // Treats a change between null and non-null as a difference; when both are
                    // null nothing changes and the session is kept.
                    boolean appIdDiff = (oldAppId == null && newAppId != null) ||
                            (oldAppId != null && newAppId == null);

                    // Both ids are present here, so compare by value: old "a" and new "a" keep the
                    // session, while old "a" and new "b" give appIdDiff true.
                    if (!appIdDiff && oldAppId != null) {
                        appIdDiff = !oldAppId.equals(newAppId);
                    }
                    // A token issued under the previous app id is dropped by clearing the stored
                    // id and logging out of Facebook.
                    if (appIdDiff) {
                        AppSettings.getInstance().clearFacebookId();
                        LoginManager.getInstance().logOut();
                    }
                } else {
                    ErrorReporter.getInstance().handleWebError(LoginActivity.this, request);
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(new WebApiException(request, ex));
            } finally {
                // Nested try keeps a failure in refreshLoginState from escaping the callback after
                // the outer error was already reported.
                try {
                    refreshLoginState();
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
            }
        }

        @Override
        public void onError(ApiRequest request, Exception exception) {
            try {
                refreshLoginState();
                // Resets the config manager's check counters after a failed request.
                ConfigManager.getInstance2().resetCheckTimes();
                // Network exceptions such as no connectivity are expected here, so only other
                // errors are reported.
                if (!NetworkUtils.isNetworkException(exception)) {
                    ErrorReporter.getInstance().report(new WebApiException(request, exception));
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };
    /**
     * Swaps the button for the progress bar while the Facebook login flow runs; the result arrives
     * later in facebookCallback via onActivityResult.
     */
    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            signInButton.setVisibility(View.GONE);
            waitProgress.setVisibility(View.VISIBLE);

            // Login with Facebook permissions
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                    FacebookConfig.Permissions.readPermissions);
        }
    };
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            try {
                // The token must be current before the profile request runs, because
                // fetchUserProfile relies on it.
                saveAccessToken(loginResult.getAccessToken());
                fetchUserProfile();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }

        @Override
        public void onCancel() {
            // A cancelled login restores the button only after the user confirms the dialog, so
            // the progress bar stays visible until then.
            MessageDialogBuilder.create(LoginActivity.this)
                    .setMessage(R.string.message_login_cancel_info)
                    .setPositiveButton(new Action() {
                        @Override
                        public void run() {
                            AppSettings.getInstance().clearFacebookId();
                            signInButton.setVisibility(View.VISIBLE);
                            waitProgress.setVisibility(View.GONE);
                        }
                    })
                    .show();
        }

        @Override
        public void onError(FacebookException error) {
            // Restores the sign-in button and logs out, so the next attempt starts from an empty
            // Facebook session.
            AppSettings.getInstance().clearFacebookId();
            signInButton.setVisibility(View.VISIBLE);
            waitProgress.setVisibility(View.GONE);
            LoginManager.getInstance().logOut();

            // Report error
            ErrorReporter.getInstance().report(error);
        }
    };

    /**
     * Completes the sign-in once the profile request succeeds; results from tasks other than
     * MeRequest are ignored.
     */
    private BiCallback<BaseTask, TaskResult> loginTaskCallback =
            new BiCallback<BaseTask, TaskResult>() {
                @Override
                public void onResult(BaseTask task, TaskResult data) {
                    try {
                        if (task instanceof MeRequest) {
                            User user = (User) data.getFbResults();
                            Analytics.setUserId(user.getId());

                            // The user may have declined some requested permissions; in that case
                            // the button is shown again and no profile is stored.
                            if (FacebookConfig.Permissions.hasMissingReadPermission(
                                    user.getPermissions())) {
                                // Cannot read some permissions
                                waitProgress.setVisibility(View.GONE);
                                signInButton.setVisibility(View.VISIBLE);
                            } else {
                                // The profile is stored before openMainScreen so that the next
                                // activity can read it.
                                AppSettings.getInstance().setProfile(user);
                                openMainScreen();

                                // Log to server
                                UserRequest.LoginRequest request =
                                        UserRequest.LoginRequest.createLoginRequest(user.getId(),
                                                AccessToken.getCurrentAccessToken().getToken(), user.getName(), user.getEmail());

                                // The login report to the server runs after the main screen is
                                // launched, and its errors go to the shared reporter callback
                                // rather than back to this screen.
                                new UserRequest(request)
                                        .setCallback(ErrorReporter.getInstance().apiCallback)
                                        .execute();
                                tasks.add(task);
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while handling the profile clears the whole session, so the
                        // next start does not reuse a token that broke this step.
                        clearSession();
                        signInButton.setVisibility(View.VISIBLE);
                        waitProgress.setVisibility(View.GONE);
                        ErrorReporter.getInstance().report(ex);
                    }
                }
            };
    /**
     * A failed profile request clears the session and restores the button; errors from other task
     * types are only reported.
     */
    private BiCallback<BaseTask, Exception> loginErrorCallback =
            new BiCallback<BaseTask, Exception>() {
        @Override
        public void onResult(BaseTask task, Exception error) {
            try {
                if (task instanceof MeRequest) {
                    clearSession();
                    signInButton.setVisibility(View.VISIBLE);
                    waitProgress.setVisibility(View.GONE);
                }

                ErrorReporter.getInstance().report(new TaskException(task, error));
            } catch (Exception ex) {
                clearSession();
                ErrorReporter.getInstance().report(new TaskException(task, ex));
            }
        }
    };
    /**
     * Manual session entry: it asks for a Facebook id, then a token, then whether to delete that
     * id's local database, and each choice ends in storeFacebookSession.
     */
    private View.OnClickListener pasteTokenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputDialogFragment.newInstance()
                    .setMessage("Paste Facebook Id")
                    .setDefaultText(AppSettings.getInstance().getDebugFacebookId())
                    .setCallback(new Callback<String>() {
                        @Override
                        public void onResult(final String facebookId) {
                            String defAccessToken = "";
                            // The stored debug token is offered as the default only when the
                            // entered id matches the stored debug id, so a new id starts with an
                            // empty token.
                            if (facebookId.equals(AppSettings.getInstance().getDebugFacebookId())) {
                                defAccessToken = AppSettings.getInstance().getDebugAccessToken();
                            }

                            InputDialogFragment.newInstance()
                                    .setMessage("Paste Access Token")
                                    .setDefaultText(defAccessToken)
                                    .setCallback(new Callback<String>() {
                                        @Override
                                        public void onResult(final String accessToken) {
                                            MessageDialogBuilder.create(LoginActivity.this)
                                                    .setMessage("Delete " +
                                                            facebookId + ".db?")
                                                    .setNegativeButton(new Action() {

                                                        // The negative choice keeps the existing database
                                                        // file and only installs the session.
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                storeFacebookSession(facebookId,
                                                                        accessToken);
                                                            } catch (Exception ex) {
                                                                ErrorReporter.getInstance().report(ex);
                                                            }
                                                        }
                                                    })
                                                    .setPositiveButton(new Action() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Deletes the file named after the id, for example
                                                                // id 123 gives "<files dir>/123.db", before the
                                                                // session is installed.
                                                                FileUtils.deleteFile(
                                                                        AndroidUtils.getFilesDirPath() + "/" +
                                                                facebookId + ".db");
                                                                storeFacebookSession(facebookId,
                                                                        accessToken);
                                                            } catch (Exception ex) {
                                                                ErrorReporter.getInstance().report(ex);
                                                            }
                                                        }
                                                    })
                                                    .show();
                                        }
                                    })
                                    .show(LoginActivity.this);
                        }
                    })
                    .show(LoginActivity.this);
        }
    };
    /**
     * Opens the privacy policy URL in the in-app web viewer.
     */
    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                WebViewerActivity.start(LoginActivity.this, WebUrls.getPrivacyPolicyUrl(),
                        false, null);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any setup failure is reported instead of crashing, and the screen stays open.
        try {
            // Create Facebook Callback
            callbackManager = ErrorReporter.getInstance().registerLoginCallback(facebookCallback);

            // Must be called before setContentView(int) to have any effect
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.activity_login);

            ImageView appIcon = (ImageView) findViewById(R.id.app_info_icon);
            TextView appName = (TextView) findViewById(R.id.app_info_name);
            TextView appVersion = (TextView) findViewById(R.id.app_info_version);
            virtualPathView = (TextView) findViewById(R.id.app_info_virtual_path);
            signInButton = (FrameFlatButton) findViewById(R.id.activity_login_sign_in);
            FrameFlatButton setTokenButton = (FrameFlatButton)
                    findViewById(R.id.activity_login_set_test_token);

            TextView privacyPolicyView = (TextView) findViewById(R.id.activity_login_privacy_policy);
            waitProgress = (ProgressBar) findViewById(R.id.activity_login_wait);

            // Both the button and the progress bar start hidden; refreshLoginState or
            // requestAppInfo decides which one appears.
            signInButton.setVisibility(View.GONE);
            waitProgress.setVisibility(View.GONE);
            PackageInfo packageInfo = AndroidUtils.getPackageInfo();

            // Set the App info
            appVersion.setText(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
            // labelRes is a string resource id, so setText(int) resolves it as a resource.
            appName.setText(packageInfo.applicationInfo.labelRes);
            appIcon.setImageResource(packageInfo.applicationInfo.icon);
            privacyPolicyView.setOnClickListener(termsClickListener);
            signInButton.setOnClickListener(signInClickListener);
            loading = false;

            virtualPathView.setVisibility(View.GONE);
            // The test token button is hidden, and no listener is set on it here.
            setTokenButton.setVisibility(View.GONE);

            // Initialize server
            serverClient = new NetworkRetryHandler(this, getString(R.string.app_server));
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Host selection runs again on later resumes only while no host has been chosen yet.
            if (!serverReady) {
                serverClient.retryWhenConnected(new NetworkRetryHandler.ServerCallback() {
                    @Override
                    public void onHostSelected(final String hostname) {
                        try {
                            // Marked ready before the config request, so a resume during loading
                            // does not start a second selection.
                            serverReady = true;
                            // A null hostname keeps the current server setting; otherwise the
                            // reporter is pointed at the chosen host before the base URL is shown.
                            if (hostname == null) {
                                virtualPathView.setText(WebUrls.getBaseUrl());
                                requestAppInfo();
                            } else {
                                ErrorReporter.getInstance().setServerHost(hostname);
                                virtualPathView.setText(WebUrls.getBaseUrl());
                                requestAppInfo();
                            }
                        } catch (Exception ex) {
                            ErrorReporter.getInstance().report(ex);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cancels the tracked tasks and releases the retry handler before the superclass tears down
     * the activity.
     */
    @Override
    protected void onDestroy() {
        try {
            // Stop all tasks
            for (BaseTask task : tasks) {
                task.cancelTask();
            }
            serverClient.dispose();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        super.onDestroy();

        // Hands the destroyed instance to the watcher from appMain.getRefWatcher(), after
        // super.onDestroy has run.
        appMain.getRefWatcher().watch(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Forwards activity results to the Facebook callback manager, which delivers login
            // outcomes to facebookCallback.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            // If handling the result throws, the partial session is cleared so no half-set token
            // remains.
            clearSession();

            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    /**
     * Shows the progress bar and sends the configuration request; its callback later decides
     * between the profile fetch and the sign-in button.
     */
    private void requestAppInfo() throws JSONException {
        loading = true;
        waitProgress.setVisibility(View.VISIBLE);
        ConfigRequest.ConfigBody configBody = ConfigRequest.ConfigBody.create();
        BaseTask request = new ConfigRequest(configBody)
                .setCallback(webApiCallback);
        request.execute();
        // Tracked so that onDestroy can cancel the request if the screen closes first.
        tasks.add(request);

        // Upload logs
        DebugLogger.getInstance().uploadLogs();
    }

    /**
     * The checks run in order: no token, then missing permissions, then expiry. Only a token that
     * passes all three leads to a profile fetch without user action.
     */
    private void refreshLoginState() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            waitProgress.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
        } else if (FacebookConfig.Permissions.hasMissingReadPermission(
                accessToken.getPermissions())) { // Cannot read some permissions
            // Only the missing-permission case clears the session; an expired token is left in
            // place and the button is shown.
            clearSession();
            waitProgress.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
        } else if (accessToken.isExpired()) { // Expired
            waitProgress.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
        } else {
            // Already have a session, fetch the profile
            fetchUserProfile();
        }
    }

    /**
     * Installs a hand-entered token as the current Facebook session, built with the configured app
     * id, and remembers the entered values as debug defaults.
     */
    final void storeFacebookSession(String facebookId, String accessToken) {
        // Save the Access Token and User Id to debug settings
        AccessToken token = new AccessToken(accessToken,
                ConfigManager.getInstance2().getFacebookAppId(), facebookId, null,
                FacebookConfig.Permissions.readPermissions,
                AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
                Calendar.getInstance().getTime(), null);

        // The token is set current before the refresh, so the refresh applies to this token.
        AccessToken.setCurrentAccessToken(token);
        AccessToken.refreshCurrentAccessTokenAsync();
        saveAccessToken(token);
        AppSettings.getInstance().setDebugFacebookId(
                facebookId);
        AppSettings.getInstance().setDebugAccessToken(
                accessToken);

        // Continues the normal path: the profile request checks the token and either opens the
        // main screen or restores the button.
        fetchUserProfile();
    }

    /**
     * Starts a profile request whose outcome goes to loginTaskCallback or loginErrorCallback;
     * callers must have made a token current beforehand.
     */
    final void fetchUserProfile() {
        MeRequest task = new MeRequest();
        task.setSuccessCallback(loginTaskCallback);
        task.setErrorCallback(loginErrorCallback);
        task.execute();
    }

    /**
     * Clears the stored Facebook id, the in-memory token and the login manager's state together,
     * so none of them keeps a partial session.
     */
    private void clearSession() {
        AppSettings.getInstance().clearFacebookId();
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().logOut();
    }

    /**
     * The current token has to be set first, because the stored user id and the web URL setup both
     * follow from it.
     */
    private void saveAccessToken(AccessToken accessToken) {
        // Save the Access Token
        AccessToken.setCurrentAccessToken(accessToken);

        // Save the User Id
        AppSettings.getInstance().setLoginFacebookId(accessToken.getUserId());

        // Init the Web URL
        WebUrls.setUser(AppSettings.getInstance());
    }

    /**
     * Leaves the login screen for the main activity; it is called only after a profile with all
     * read permissions has been stored.
     */
    private void openMainScreen() {
        NotificationHelper.getInstance().cancelNotification();

        // All three extras must be present to open the specific changed object; the int extras
        // default to 0 when read, and a partial set falls back to a plain start.
        if (getIntent().hasExtra("TABLE_ID") &&
                getIntent().hasExtra("OBJECT_ID") &&
                getIntent().hasExtra("CHANGE_TYPE")) {
            MainActivity.launch(this,
                    getIntent().getIntExtra("TABLE_ID", 0),
                    getIntent().getStringExtra("OBJECT_ID"),
                    getIntent().getIntExtra("CHANGE_TYPE", 0));
        } else {
            startActivity(new Intent(AndroidUtils.getAppContext(),
                    MainActivity.class));
        }

        // Finishing removes this screen from the back stack, so back does not return to sign-in.
        this.finish();
    }
}
