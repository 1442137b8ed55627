/*
 * Keeps one process-wide application Context in a static field and builds helpers on it: package
 * and version lookups, toasts, cache subdirectories, resource strings, the ANDROID_ID setting, a
 * foreground check, stack-trace text, and intents that install an APK or open a store link.
 * setAppContext has to run first; some methods check for a null context and return null, false or
 * do nothing, while others use it directly and throw. Most lookup failures are reported to
 * CrashReporter and turned into null, false or a fallback value instead of being thrown. The first
 * package lookup is cached and returned on every later call.
 */
package cmsp.sdk.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.StringUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class AndroidUtils {
    /**
     * Read by every method here and, through getAppContext, by BannerAd and AppStoreInfo.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Sets the application's context.
     *
     * @param context the context to keep
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Filled by the first successful getPackageInfo(String) call and never cleared.
     */
    private static PackageInfo packageInfo = null;

    public static PackageInfo getPackageInfo() {
        // Throws if no context is set, unlike getPackageInfo(String), which returns null.
        return getPackageInfo(appContext.getPackageName());
    }

    /**
     * The result is cached after the first successful lookup, whatever package is asked for later.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            // If the lookup throws, the cache stays null, so the next call tries again.
            if (appContext != null && packageInfo == null) {
                packageInfo = appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
        } catch (Exception e) {
            CrashReporter.getInstance().report(e);
        }

        return packageInfo;
    }

    public static boolean isPackageInstalled(String packageName) {
        // Starts true and is set false only by a thrown exception; NameNotFoundException is the
        // expected not-installed case and is not reported.
        boolean found = true;
        PackageManager pm = getAppContext().getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        } catch (Exception e) {
            found = false;
            CrashReporter.getInstance().report(e);
        }

        return found;
    }

    public static Pair<Integer, String> getPackageVersion(String packageName) {
        Pair<Integer, String> result = null;

        try {
            PackageManager pm = getAppContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // versionCode goes first and versionName second.
            result = new Pair<>(packageInfo.versionCode, packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (Exception e) {
            CrashReporter.getInstance().report(e);
            result = null;
        }

        return result;
    }

    public static void showToast(int stringResId, int length) {
        if (appContext != null) {
            Resources resources = appContext.getResources();
            // The string is resolved here, then the String overload applies the main-thread check.
            String message = resources.getString(stringResId);
            showToast(message, length);
        }
    }

    public static void showToast(String message, int length) {
        if (appContext != null) {
            Looper mainLooper = Looper.getMainLooper();
            Looper myLooper = Looper.myLooper();
            // On any other thread, including one with no Looper where myLooper is null, no toast
            // is shown and an IllegalThreadStateException is reported instead.
            if (myLooper == mainLooper) {
                Toast toast = Toast.makeText(appContext, message, length);
                toast.show();
            } else {
                CrashReporter.getInstance().report(new IllegalThreadStateException("ToastMessage is not at Main Thread"));
            }
        }
    }

    public static String getFilesDirPath() {
        return appContext.getFilesDir().getPath(); //  /files
    }

    public static String getCacheDirPath() {
        return appContext.getCacheDir().getPath(); // /cache
    }

    public static String getOrCreateDir(String name) {
        // Example: "log" gives the cache path plus "/log"; if makeDirs throws, the cache directory
        // itself is returned, so callers still get a usable path.
        String dir = getCacheDirPath() + "/" + name;
        try {
            FileUtils.makeDirs(dir);
        } catch (Exception e) {
            dir = getCacheDirPath();
            CrashReporter.getInstance().report(e);
        }

        return dir;
    }

    public static String getLogDir() {
        return getOrCreateDir("log");
    }

    public static String getHprofDir() {
        return getOrCreateDir("hprof");
    }

    public static String getResourceName(int resId) {
        return getAppContext().getResources().getResourceEntryName(resId);
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    public static String getAndroidId() {
        String androidId = null;

        try {
            if (appContext != null) {
                // Null is returned when no context is set or the lookup throws.
                androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            CrashReporter.getInstance().report(e);
        }

        return androidId;
    }

    public static boolean isAppInForeground() {
        boolean inForeground = false;

        try {

            String packageName = getAppContext().getPackageName();
            ActivityManager mActivityManager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Android may return null here, which is handled just below.
            List<ActivityManager.RunningAppProcessInfo> processCursor = mActivityManager.getRunningAppProcesses();

            if (processCursor == null) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : processCursor) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Only a process named exactly like the package counts, so a process whose
                    // name adds a suffix after the package name is not matched.
                    if (appProcess.processName.equals(packageName)) {
                        inForeground = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            CrashReporter.getInstance().report(e);
        }

        return inForeground;
    }

    /**
     * Serialize the given {@link Throwable} to a {@link String}.
     *
     * @param throwable         the {@link Throwable} to serialize.
     * @param serializeCauses if {@code true}, serialize the {@link Throwable
     *                          Throwables} that caused this one.
     */
    public static String stackTraceToString(Throwable throwable, boolean serializeCauses) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        // printStackTrace already writes the Caused by sections; the loop below then appends each
        // cause's full trace again after them.
        throwable.printStackTrace(printWriter);
        if (serializeCauses) {
            for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(printWriter);
            }
        }
        String stack = result.toString();
        printWriter.close();
        return stack;
    }

    public static boolean isUpdateAvailable(String latestVersion) {
        // Null or empty latestVersion returns false before comparing; otherwise true only when
        // StringUtils.compareVersions ranks the installed versionName below it. Throws if no
        // context is set.
        String curVersion = getPackageInfo().versionName;
        return !TextUtils.isEmpty(latestVersion)
                && StringUtils.compareVersions(curVersion, latestVersion) < 0;
    }

    public static void runOnMainThread(Runnable runnable) {
        // The runnable is always posted, never run inline, even when called on the main thread.
        Handler handler = new Handler(getAppContext().getMainLooper());
        handler.post(runnable);
    }

    public static void installApk(String packageName, String absoluteFilePath) {

        Uri packageURI = Uri.parse("package:" + packageName);
        Uri apkUri = Uri.fromFile(new File(absoluteFilePath));

        Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK MIME type lets the system package installer handle the file URI.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        getAppContext().startActivity(intent);
    }

    public static void openStoreLink(AppStoreInfo storeInfo) {
        String uriString = storeInfo.getUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    //region Is Activity Available

    public static boolean isActivityAvailable(Class activity) {
        Intent intent = new Intent(appContext, activity);
        // True when at least one activity resolves for the explicit intent, meaning the class is
        // declared and enabled.
        List<ResolveInfo> list = appContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0)
            return true;

        return false;
    }

    //endregion

    public static void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        // The clip is set on any thread, but the toast appears only on the main thread; elsewhere
        // it is only reported.
        showToast(ResourceIds.StringIds.copy_to_clipboard, Toast.LENGTH_SHORT);
    }
}
