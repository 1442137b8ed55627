/*
 * Describes an app store with a display name, its package and a link URL, built either from a JSON
 * object with keys PackageName, Name and Url or by the Google Play and Samsung factories, which
 * link to this app's own package. Each name is swapped for the installed store's label when
 * PackageManager finds it, and falls back to the given name otherwise. AndroidUtils.openStoreLink
 * opens the URL.
 */
package cmsp.sdk.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds;

import org.json.JSONObject;

public class AppStoreInfo {
    private String name;
    private String packageName;
    private String url;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    private AppStoreInfo(String name, String packageName, String url) {
        this.name = name;
        this.packageName = packageName;
        this.url = url;
    }

    /**
     * A missing key is reported and the fields after it stay null; for example, a missing "Url"
     * leaves name and packageName set and url null.
     */
    public AppStoreInfo(JSONObject json) {
        try {
            packageName = json.getString("PackageName");
            name = resolveAppLabel(packageName, json.getString("Name"));
            url = json.getString("Url");
        } catch (Exception e) {
            CrashReporter.getInstance().report(e);
        }
    }

    public static AppStoreInfo googlePlay() {
        String appPackageName = "com.android.vending";
        String storeName = resolveAppLabel(appPackageName, AndroidUtils.getString(ResourceIds.StringIds.google_play));
        // Uses the cached package info, so the app context must already be set.
        String url = "market://details?id=" + AndroidUtils.getPackageInfo().packageName;
        return new AppStoreInfo(storeName, appPackageName, url);
    }

    public boolean isSamsungStore() {
        return packageName.equals("com.sec.android.app.samsungapps");
    }

    public static AppStoreInfo samsungStore() {
        String appPackageName = "com.sec.android.app.samsungapps";
        String storeName = resolveAppLabel(appPackageName, AndroidUtils.getString(ResourceIds.StringIds.samsung_store));
        String url = "samsungapps://ProductDetail/" + AndroidUtils.getPackageInfo().packageName;
        return new AppStoreInfo(storeName, appPackageName, url);
    }

    private static String resolveAppLabel(String appPackageName, String appName) {
        String appLabel = appName;

        try {
            PackageManager pm = AndroidUtils.getAppContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            // Any failure, including the store not being installed, keeps the supplied appName.
            appLabel = (String) pm.getApplicationLabel(ai);
        } catch (Exception ignored) {
        }

        return appLabel;
    }
}
