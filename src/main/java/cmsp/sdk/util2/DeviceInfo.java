/*
 * Reads app, locale, network, storage, screen and memory state through static methods that take
 * the application context from AndroidUtils. collectDeviceInfo is the main consumer: it gathers
 * labelled rows, with DateUtils, FileUtils, ScreenUtils and FormatUtils supplying values, and
 * wraps most sections in their own catch so a failing probe becomes a message row instead of
 * ending the report. The other methods show and hide the soft keyboard, check and request storage
 * permission on API 23 and later, choose a storage root and package folder, and filter app store
 * entries down to installed packages.
 */
package cmsp.sdk.util2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util.AppStoreInfo;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Constants;
import cmsp.sdk.util.Pair;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

public class DeviceInfo {

    public static boolean isGenymotion() {

        // Each Build string is lower-cased, or replaced by "" when empty or null, so the checks
        // below cannot hit a null. Manufacturer must match exactly, while host and user only need
        // to contain the marker.
        String manufacturer = TextUtils.isEmpty(Build.MANUFACTURER) ? "" : Build.MANUFACTURER.toLowerCase();
        String host = TextUtils.isEmpty(Build.HOST) ? "" : Build.HOST.toLowerCase();
        String user = TextUtils.isEmpty(Build.USER) ? "" : Build.USER.toLowerCase();

        return manufacturer.equals("genymotion") || host.contains("genymobile") || user.contains("genymotion");
    }

    public static String localeTag(Locale locale) {
        // Joins language and country with a dash, so Locale.US gives "en-US". A locale without a
        // country gives a trailing dash, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @SuppressLint("NewApi")
    public static boolean isLargeScreen() {
        int layoutSize = AndroidUtils.getAppContext().getResources().getConfiguration().screenLayout;
        boolean isLarge = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Only the size bits of screenLayout are compared. On Gingerbread and later, both
            // LARGE and XLARGE count as large.
            switch (layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    isLarge = true;
                    break;
            }
        } else {
            // Before Gingerbread only LARGE is checked, so an XLARGE value reports false on that
            // branch.
            if ((layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                isLarge = true;
            }
        }
        return isLarge;
    }



	/**
	 * Waits 500 ms on a Timer thread, which then ends, and switches to the UI thread to toggle the
	 * soft input and focus the view. toggleSoftInput hides an already visible keyboard. Errors go to the crash
	 * reporter instead of being thrown.
	 */
	public static void showKeyboard(final Activity activity, final View view){
		final java.util.Timer timer = new java.util.Timer();
		// toggle the keyboard and focus the view after a short delay, on the UI thread
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling the timer inside its only task lets the timer's thread end once this
				// task has run.
				timer.cancel();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (activity != null) {
								InputMethodManager imm = (InputMethodManager) activity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
								view.requestFocus();
							}
						} catch (Exception e) {
							CrashReporter.getInstance().report(e);
						}
					}
				});
			}
		}, 500);
	}

    public static void hideKeyboard(final View view){
		try {
			Context applicationContext = AndroidUtils.getAppContext();
			// Uses the application context rather than an activity, so only the view's window
			// token ties the call to a window. Any exception, such as from a null view, is
			// reported and swallowed.
			InputMethodManager keyBoard = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyBoard.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			CrashReporter.getInstance().report(e);
		}
    }

    public static String memoryUsageText() {
        // Runtime values are in bytes and are divided by 1024, so 12,582,912 bytes prints as
        // "12,288Kb". The %,d pattern adds thousands separators under Locale.US.
        long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
        long freeMemory = Runtime.getRuntime().freeMemory() / 1024;
        return String.format(Locale.US, "total:%,dKb free:%,dKb", totalMemory, freeMemory);
    }

    public static String processMemoryText() {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) AndroidUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // A single pid is passed, so the returned array has one entry, for this process. Its dirty
        // totals are already in kilobytes and are printed without scaling.
        android.os.Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        android.os.Debug.MemoryInfo myMem = memInfo[0];

        return String.format(Locale.US, "SharedDirty:%,dKb, PrivateDirty:%,dKb", myMem.getTotalSharedDirty(), myMem.getTotalPrivateDirty());
    }

    /**
     * Builds a flat list of name/value rows whose names are prefixed by section ("Package.",
     * "Locale.", "Network.", ...). At the end, a separator row is inserted wherever the prefix
     * changes. Rows already added before an exception inside a guarded section stay in the list,
     * and one extra row carries the exception message.
     */
    public static List<Pair<String, String>> collectDeviceInfo() {
        List<Pair<String, String>> items = new ArrayList<Pair<String, String>>();

        // Package info
        // A null package info gives one marker row instead of the package rows.
        PackageInfo info = AndroidUtils.getPackageInfo();
        if (info != null) {
            items.add(new Pair<String, String>("Package.AppIsForeground", Boolean.toString(AndroidUtils.isAppInForeground())));
            items.add(new Pair<String, String>("Package.Version_Code", "" + info.versionCode));
            items.add(new Pair<String, String>("Package.Version_Name", info.versionName));
            items.add(new Pair<String, String>("Package.Name", AndroidUtils.getAppContext().getPackageName()));
            // Install and update times are formatted as local "yyyy-MM-dd HH:mm:ss". Below
            // Gingerbread, the rows still appear with "unknown" so that the row names stay the
            // same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                items.add(new Pair<String, String>("Package.FirstInstallTime", DateUtils.formatMillis(info.firstInstallTime, "yyyy-MM-dd HH:mm:ss")));
                items.add(new Pair<String, String>("Package.LastUpdateTime", DateUtils.formatMillis(info.lastUpdateTime, "yyyy-MM-dd HH:mm:ss")));
            } else {
                items.add(new Pair<String, String>("Package.FirstInstallTime", "unknown"));
                items.add(new Pair<String, String>("Package.LastUpdateTime", "unknown"));
            }
        } else {
            items.add(new Pair<String, String>("Package.Info", "is null"));
        }

        // Locale
        Locale locale = Locale.getDefault();
        items.add(new Pair<String, String>("Locale.Language", locale.getLanguage()));
        items.add(new Pair<String, String>("Locale.Country", locale.getCountry()));
        items.add(new Pair<String, String>("Locale.DisplayCountry", locale.getDisplayCountry()));
        items.add(new Pair<String, String>("Locale.DisplayLanguage", locale.getDisplayLanguage()));
        items.add(new Pair<String, String>("Locale.DisplayName", locale.getDisplayName()));
        items.add(new Pair<String, String>("Locale.ISO3Country", locale.getISO3Country()));
        items.add(new Pair<String, String>("Locale.ISO3Language", locale.getISO3Language()));
        items.add(new Pair<String, String>("Locale.Variant", locale.getVariant()));
        items.add(new Pair<String, String>("Locale.DisplayVariant", locale.getDisplayVariant()));
        items.add(new Pair<String, String>("Locale.toString", locale.toString()));

        // Network name
        try {
            // The null checks each add one marker row, so the report shows whether the service or
            // the active network was missing. Any exception from the getters adds a single
            // "Network.exception" row.
            ConnectivityManager cm = (ConnectivityManager) AndroidUtils.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    items.add(new Pair<String, String>("Network.TypeName", activeNetwork.getTypeName()));
                    items.add(new Pair<String, String>("Network.SubtypeName", activeNetwork.getSubtypeName()));
                    items.add(new Pair<String, String>("Network.DetailedState", activeNetwork.getDetailedState().name()));
                    items.add(new Pair<String, String>("Network.Reason", activeNetwork.getReason()));
                    items.add(new Pair<String, String>("Network.State", activeNetwork.getState().name()));
                    items.add(new Pair<String, String>("Network.ExtraInfo", activeNetwork.getExtraInfo()));
                    items.add(new Pair<String, String>("Network.isAvailable", Boolean.toString(activeNetwork.isAvailable())));
                    items.add(new Pair<String, String>("Network.isConnected", Boolean.toString(activeNetwork.isConnected())));
                    items.add(new Pair<String, String>("Network.isConnectedOrConnecting", Boolean.toString(activeNetwork.isConnectedOrConnecting())));
                    items.add(new Pair<String, String>("Network.isFailover", Boolean.toString(activeNetwork.isFailover())));
                    items.add(new Pair<String, String>("Network.isRoaming", Boolean.toString(activeNetwork.isRoaming())));
                } else {
                    items.add(new Pair<String, String>("Network", "is null"));
                }
            } else {
                items.add(new Pair<String, String>("Network.ConnectivityManager", "is null"));
            }
        } catch (Exception ex) {
            items.add(new Pair<String, String>("Network.exception", ex.getMessage()));
        }

        // Build
        try {
            // Reflection lists every declared static field of Build, so the rows follow whatever
            // fields the platform defines. The first field that throws ends the loop and adds one
            // "Build" row with the message.
            for (java.lang.reflect.Field field : Build.class.getDeclaredFields()) {
                field.setAccessible(true);
                // get(null) reads a static value. String concatenation turns a null value into
                // "null" and an array into its default toString.
                items.add(new Pair<String, String>("Build." + field.getName(), "" + field.get(null)));
            }
        } catch (Exception ex) {
            items.add(new Pair<String, String>("Build", ex.getMessage()));
        }

        // Build Version
        try {
            // Same pattern for Build.VERSION. Its names start with "Build.", so in the separator
            // pass these rows fall in the same section as the Build rows.
            for (Field field : Build.VERSION.class.getDeclaredFields()) {
                field.setAccessible(true);
                items.add(new Pair<String, String>("Build.Version." + field.getName(), "" + field.get(null)));
            }
        } catch (Exception ex) {
            items.add(new Pair<String, String>("Build.Version", ex.getMessage()));
        }

        // Now
        items.add(new Pair<String, String>("Device.Time", DateUtils.nowTimestamp()));


        // Memory info
        items.add(new Pair<String, String>("Device.RunTime.Memory", memoryUsageText()));

        // Android device ID
        try {
            Context ctx = AndroidUtils.getAppContext();
            items.add(new Pair<String, String>("Device.Android_id", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID)));
        } catch (Exception ex) {
            items.add(new Pair<String, String>("Device.Android_id", ex.getMessage()));
        }

        // Device memory info
        items.add(new Pair<String, String>("Device.Activity.Memory", processMemoryText()));

        // Storage path
        try {
            List<Pair<String, String>> storage_paths = FileUtils.getStoragePaths();
            for (Pair<String, String> i : storage_paths) {
                String path = i.getSecond();
                java.io.File sd = new java.io.File(path);
                long space = FileUtils.getAvailableSize(path);
                // One row per detected storage path, named after FileUtils' label such as
                // "sdCard". Each row holds the path, whether it is writable now, and the free
                // space from StatFs as formatted by FormatUtils.
                items.add(new Pair<String, String>("StorageInfo." + i.getFirst(), String.format("%s canWrite=%s space=%s", i.getSecond(), Boolean.toString(sd.canWrite()), FormatUtils.formatBytes(space))));
            }

            String filesDir = AndroidUtils.getAppContext().getFilesDir().getPath();
            String cachePath = AndroidUtils.getAppContext().getCacheDir().getPath();
            items.add(new Pair<String, String>("StorageInfo.FilesDir", filesDir));
            // The key is repeated on purpose: the first FilesDir row holds the path and the second
            // holds its free space. The same holds for CachePath.
            items.add(new Pair<String, String>("StorageInfo.FilesDir", FormatUtils.formatBytes(FileUtils.getAvailableSize(filesDir))));
            items.add(new Pair<String, String>("StorageInfo.CachePath", cachePath));
            items.add(new Pair<String, String>("StorageInfo.CachePath", FormatUtils.formatBytes(FileUtils.getAvailableSize(cachePath))));
        } catch (Exception ex) {
            items.add(new Pair<String, String>("StorageInfo.exception", ex.getMessage()));
        }

        // Screen Info
        try {
            items.add(new Pair<String, String>("Screen.Size", ScreenUtils.getScreenLayoutName()));
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) AndroidUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            items.add(new Pair<String, String>("Screen.density", Float.toString(metrics.density)));
            items.add(new Pair<String, String>("Screen.densityDpi", Integer.toString(metrics.densityDpi)));
            items.add(new Pair<String, String>("Screen.widthPixels", Integer.toString(metrics.widthPixels)));
            items.add(new Pair<String, String>("Screen.heightPixels", Integer.toString(metrics.heightPixels)));
            items.add(new Pair<String, String>("Screen.Orientation", ScreenUtils.getOrientationName()));
        } catch (Exception ex) {
            items.add(new Pair<String, String>("Screen.exception", ex.getMessage()));
        }

        // Add sections
        List<Pair<String, String>> itemsWithSeparators = new ArrayList<Pair<String, String>>();
        // A section is the text before the first dot, so "Package.Name" gives "Package" and
        // "Network" with no dot gives "Network". items is never empty here because the package
        // rows or their marker row and the locale rows are always added.
        String prevSection = items.get(0).getFirst().split("\\.")[0];
        for (int i = 0; i < items.size(); i++) {
            String currentSection = items.get(i).getFirst().split("\\.")[0];
            if (!currentSection.equals(prevSection)) {
                // Inserted only when the section changes. Package rows followed by Locale rows get
                // one separator between them, while the Build and Build.Version rows share the
                // "Build" section and get none.
                itemsWithSeparators.add(new cmsp.sdk.util.Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('-', 50)));
                prevSection = currentSection;
            }
            itemsWithSeparators.add(items.get(i));
        }
        // A closing separator is always appended, so the result ends with a separator row.
        itemsWithSeparators.add(new cmsp.sdk.util.Pair<String, String>(Constants.LINE_SEPARATOR, StringUtils.repeatChar('-', 50)));

        return itemsWithSeparators;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasStoragePermission() {
        // Below API 23, permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int writePermissionCheck = AndroidUtils.getAppContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writePermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for write and read together. The answer comes back through the activity's
            // permission-result callback with requestCode, and below API 23 nothing is asked.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    public static void requestStoragePermission(Fragment fragment, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    public static String getPackageDataDir() throws UnknownException {
        // Example: with external storage mounted and package "com.example.app", this gives
        // "<external root>/com.example.app". makeDirs throws UnknownException if a path segment
        // cannot be created.
        String appName = AndroidUtils.getPackageInfo().packageName;
        String appFolder = getStorageRoot() + "/" + appName;
        FileUtils.makeDirs(appFolder);
        return appFolder;
    }

    public static String getPackageFilePath(String filePath) throws UnknownException {
        // Resolves filePath relative to the package folder, which getPackageDataDir has already
        // created.
        String resultPath = getPackageDataDir() + "/" + filePath;
        FileUtils.makeDirs(resultPath);
        return resultPath;
    }


    /**
     * Uses external storage when it is mounted, otherwise the app's own data directory.
     */
    public static String getStorageRoot() {
        String rootPath;
        if (isExternalStorageMounted()) {
            File external = Environment.getExternalStorageDirectory();
            rootPath = external.getAbsolutePath();
        } else {
            File internal = new File(AndroidUtils.getAppContext().getApplicationInfo().dataDir);
            rootPath = internal.getAbsolutePath();
        }
        return rootPath;
    }

    public static List<AppStoreInfo> filterInstalledPackages(List<AppStoreInfo> packageNames) {
        PackageManager pm;
        List<AppStoreInfo> resultPackages = new ArrayList<AppStoreInfo>();
        // Keeps entries in input order. If an exception is thrown part way through, it is reported
        // and the matches found so far are returned.
        try {
            pm = AndroidUtils.getAppContext().getPackageManager();
            for (AppStoreInfo appStore : packageNames) {
                if (isPackageInstalled(appStore.getPackageName(), pm)) {
                    resultPackages.add(appStore);
                }
            }
        } catch (Exception e) {
            CrashReporter.getInstance().report(e);
        }
        return resultPackages;
    }

	private static boolean isPackageInstalled(String packagename, PackageManager pm) {
		boolean installed = false;
		try {
			// getPackageInfo throws for a package that is not installed, and that exception or any
			// other one is treated as "not installed".
			pm.getPackageInfo(packagename, 0);
			installed = true;
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

}
