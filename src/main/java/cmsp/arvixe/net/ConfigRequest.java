/*
 * Posts a JSON description of the device and app to getConfig.php and keeps the server's answer.
 * buildDeviceInfo gathers device, screen, locale and package details. ConfigBody.create stores
 * that object, and getBody sends its text as plain text with the common query parameters. The
 * response bytes are unzipped to text and parsed as JSON, which getResponseJson then returns.
 */
package cmsp.arvixe.net;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import cmsp.arvixe.api.ApiPayload;
import cmsp.arvixe.api.PostRequest;
import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.ScreenUtils;
import cmsp.sdk.util2.ZipUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config API
 *
 */
public class ConfigRequest extends ApiRequest {

	public ConfigRequest(ApiPayload request) {
		super("getConfig.php", request);
	}

	/**
	 * Package fields are read in their own try block, so a failure there is reported to
	 * CrashReporter and the object is still returned with the device, locale and StartupTime
	 * fields. Screen numbers are stored as strings, while SDK_INT and versionCode stay numbers.
	 */
	public static JSONObject buildDeviceInfo() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("DeviceId", AndroidUtils.getAndroidId());
		obj.put("MANUFACTURER", Build.MANUFACTURER);
		obj.put("MODEL", Build.MODEL);
		obj.put("SDK_INT", Build.VERSION.SDK_INT);
		DisplayMetrics dm = AndroidUtils.getAppContext().getResources().getDisplayMetrics();
		obj.put("densityDpi", Integer.toString(dm.densityDpi));
		obj.put("widthPixels", Integer.toString(dm.widthPixels));
		obj.put("heightPixels", Integer.toString(dm.heightPixels));
		obj.put("ScreenSize", ScreenUtils.getScreenLayoutName());
		obj.put("Language", Locale.getDefault().toString());
		// Upper-casing under the US locale keeps the result independent of the device's language
		// rules.
		obj.put("Country", Locale.getDefault().getCountry().toUpperCase(Locale.US));
		obj.put("DisplayName", Locale.getDefault().getDisplayName());

		try {
			PackageInfo info = AndroidUtils.getPackageInfo();
			obj.put("PackageName", info.packageName);
			obj.put("versionCode", info.versionCode);
			obj.put("versionName", info.versionName);
			// PackageInfo install and update times exist only from API level 9 (Gingerbread), so
			// older systems get unknown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				obj.put("firstInstallTime",DateUtils.formatMillis(info.firstInstallTime, "yyyy-MM-dd HH:mm:ss"));
				obj.put("lastUpdateTime",DateUtils.formatMillis(info.lastUpdateTime, "yyyy-MM-dd HH:mm:ss"));
			} else {
				obj.put("firstInstallTime","unknown");
				obj.put("lastUpdateTime","unknown");
			}
		} catch (Exception e) {
			CrashReporter.getInstance().report(e);
		}
		obj.put("StartupTime", DateUtils.nowDateTime());
		return obj;
	}

	/**
	 * Instances must come from create, since serialize reads deviceInfo.
	 */
	public static class ConfigBody extends PostRequest {
		private String responseText;
		/**
		 * Null until parseBody succeeds.
		 */
		private JSONObject responseJson;
		private JSONObject deviceInfo;

		@Override
		public Object getBody() {
			return serialize();
		}

		@Override
		public List<Pair<String, String>> getBaseParams() {
			return ServerUrls.getCommonParams();
		}

		@Override
		public String getContentType() {
			return "text/plain";
		}

		public String serialize() {
			return deviceInfo.toString();
		}

		public static ConfigBody create() throws JSONException {
			ConfigBody body = new ConfigBody();
			body.deviceInfo = buildDeviceInfo();
			return body;
		}

		public JSONObject getResponseJson() {
			return responseJson;
		}

		@Override
		public void parseBody(byte[] body) throws IOException, JSONException {
			// The response is expected as zipped text; responseText is kept first, so
			// getExtraParams can show it even if JSON parsing then fails.
			responseText = ZipUtils.readZipBytesText(body);
			responseJson = new JSONObject(responseText);
		}

		@Override
		public List<Pair<String, String>> getExtraParams() {
			String tag = getClass().getSimpleName();
			// Extends the request description with the raw response text.
			List<Pair<String, String>> list = super.describeRequest();
			list.add(new Pair(tag + ".ResponseData", responseText));
			return list;
		}
	}
}
