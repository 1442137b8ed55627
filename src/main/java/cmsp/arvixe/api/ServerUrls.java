/*
 * Keeps the API host, version and current user in static fields shared across the process, and
 * builds URLs and common query parameters from them. setHostAndVersion must run before getBaseUrl
 * or buildUrl, otherwise the unset fields appear as the text "null" in the URL. Two parameter
 * builders exist: one appends to a Uri, the other returns a list of pairs.
 */
package cmsp.arvixe.api;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ServerUrls {

	private static RequestSpec user;

	public static String getVersion() {
		return ServerUrls.version;
	}

	private static String version;

	public static String getHost() {
		return ServerUrls.host;
	}

	private static String host;

	public static void setUser(RequestSpec user) {
		ServerUrls.user = user;
	}

	public static RequestSpec getUser() {
		return ServerUrls.user;
	}

	public static String getDeviceId() {
		return getUser() != null ? getUser().getFacebookId() : "sn" + AndroidUtils.getAndroidId();
	}

	public static void setHostAndVersion(String host, String version) {
		ServerUrls.host = host;
		ServerUrls.version = version;
	}

	public static String getBaseUrl() {
		return buildUrl(host);
	}

	public static String buildUrl(String host) {
		return String.format("http://%s/%s", host, getVersion());
	}

	public static String buildServiceUrl(String host, String service) {
		return buildUrl(host) + "/services/" + service;
	}

	public static Uri.Builder appendCommonParams(String url) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// append others
		builder.appendQueryParameter("lang", Locale.getDefault().toString());
		builder.appendQueryParameter("Platform", "Android");
		// If the package info cannot be read, the version parameters are skipped, the earlier ones
		// are kept, and a short toast names the exception type.
		try {
			PackageInfo pi = AndroidUtils.getPackageInfo();
			builder.appendQueryParameter("VersionCode", "" + pi.versionCode);
			builder.appendQueryParameter("VersionName", pi.versionName);
		} catch (Exception ex) {
			ex.printStackTrace();
			AndroidUtils.showToast("log error see LogCat:" + ex.getClass().getSimpleName(), Toast.LENGTH_SHORT);
		}
		return builder;
	}

	public static List<Pair<String, String>> getCommonParams() {
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("lang", DeviceInfo.localeTag(Locale.getDefault())));
		params.add(new Pair<String, String>("Platform", "Android"));
		try {
			// Added before the package lookup, so it stays in the list even when that lookup
			// fails.
			params.add(new Pair<String, String>("XDEBUG_SESSION_START", "1"));
			PackageInfo pi = AndroidUtils.getPackageInfo();
			params.add(new Pair<String, String>("VersionCode", "" + pi.versionCode));
			params.add(new Pair<String, String>("VersionName", pi.versionName));
			params.add(new Pair<String, String>("PackageName", pi.packageName));
		} catch (Exception ex) {
			ex.printStackTrace();
			AndroidUtils.showToast("log error see LogCat:" + ex.getClass().getSimpleName(), Toast.LENGTH_SHORT);
		}
		return params;
	}
}
