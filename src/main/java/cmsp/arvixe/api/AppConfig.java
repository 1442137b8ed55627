/*
 * Copies server-sent settings from a config JSON object into persistent AppSettings under
 * "Config." keys, and reads them back through typed getters. Until loadConfig runs, the getters
 * return whatever was stored before, or their defaults. One shared instance is created lazily on
 * the first getInstance call.
 */
package cmsp.arvixe.api;

import android.text.TextUtils;

import cmsp.arvixe.exception.ConfigException;
import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.util.AppStoreInfo;
import cmsp.sdk.util2.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {

	private static AppConfig instance = null;
	protected AppSettings settings = AppSettings.getInstance();

	protected AppConfig() {
	}

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Each field is handled in its own try block, so a bad value in one is reported to
	 * CrashReporter without stopping the others.
	 */
	public void loadConfig(JSONObject jConfig) {
		// AppVersion
		String appVersion = null;
		try {
			if (jConfig.has("AppVersion") && !jConfig.isNull("AppVersion")) {
				appVersion = jConfig.getString("AppVersion");
			} else {
				CrashReporter.getInstance().report(new ConfigException("AppVersion not found"));
			}
		} catch (Exception ex) {
			CrashReporter.getInstance().report(ex);
		}
		// A missing, null or empty version clears the stored key, so getAppVersion then returns
		// null. Only this field also reports a missing value.
		if (TextUtils.isEmpty(appVersion)) {
			settings.remove("Config.APP_VERSION");
		} else {
			settings.putString("Config.APP_VERSION", appVersion);
		}

		// ApiServer
		String apiServer = null;
		try {
			if (jConfig.has("ApiServer") && !jConfig.isNull("ApiServer")) {
				apiServer = jConfig.getString("ApiServer");
			}
		} catch (Exception ex) {
			CrashReporter.getInstance().report(ex);
		}
		if (TextUtils.isEmpty(apiServer)) {
			settings.remove("Config.API_SERVER");
		} else {
			settings.putString("Config.API_SERVER", apiServer);
		}

		// SearchStores
		try {
			// The array is kept as JSON text and parsed again in getSearchStores. If the value is
			// present but not an array, the exception is reported and the previously stored value
			// stays.
			if (jConfig.has("SearchStores") && !jConfig.isNull("SearchStores")) {
				JSONArray stores = jConfig.getJSONArray("SearchStores");
				settings.putString("Config.SEARCH_STORES", stores.toString());
			} else {
				settings.remove("Config.SEARCH_STORES");
			}
		} catch (Exception ex) {
			CrashReporter.getInstance().report(ex);
		}

		// DebugInfoDays
		try {
			if (jConfig.has("DebugInfoDays") && !jConfig.isNull("DebugInfoDays")) {
				settings.putInt("Config.DEBUG_INFO_DAYs", jConfig.getInt("DebugInfoDays"));
			} else {
				settings.remove("Config.DEBUG_INFO_DAYs");
			}
		} catch (Exception ex) {
			CrashReporter.getInstance().report(ex);
		}
	}

	public String getAppVersion() {
		return settings.getString("Config.APP_VERSION", null);
	}

	public String getApiServer(String defaultServer) {
		return settings.getString("Config.API_SERVER", defaultServer);
	}

	/**
	 * Zero, the default when unset, makes writeDailyReport post nothing.
	 */
	public int getDebugInfoDays() {
		return settings.getInt("Config.DEBUG_INFO_DAYs", 0);
	}

	public List<AppStoreInfo> getSearchStores() {
		List<AppStoreInfo> stores = new ArrayList<AppStoreInfo>();

		// Google Play and Samsung always come first. If a configured entry fails to parse, the
		// list keeps what was added before it: three stored entries with the second one bad give
		// the two defaults plus the first.
		try {
			stores.add(AppStoreInfo.googlePlay());

			stores.add(AppStoreInfo.samsungStore());

			// Configured Stores
			String data = settings.getString("Config.SEARCH_STORES", null);
			if (data != null) {
				JSONArray jStores = new JSONArray(data);
				for (int i = 0; i < jStores.length(); ++i) {
					JSONObject js = jStores.getJSONObject(i);
					AppStoreInfo store = new AppStoreInfo(js);
					stores.add(store);
				}
			}
		} catch (Exception ex) {
			CrashReporter.getInstance().report(ex);
		}

		return stores;
	}
}
