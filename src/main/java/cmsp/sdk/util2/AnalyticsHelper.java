/*
 * Wraps the Flurry analytics agent: initAnalytics sets a SHA-256 hash of the device ID as the user
 * ID when hashing returns non-null, then builds the agent with logging on, and the logEvent
 * overloads forward events to it.
 */
package cmsp.sdk.util2;

import com.flurry.android.FlurryAgent;

import cmsp.sdk.util.AndroidUtils;

import java.util.Map;

public class AnalyticsHelper {
	protected static void initAnalytics(String deviceId, String analyticsId){
		String userIdHash = HashUtils.hash(deviceId, "SHA-256");
		if (userIdHash != null) {
			FlurryAgent.setUserId(userIdHash);
		}
		new FlurryAgent.Builder()
					.withLogEnabled(true)
					.build(AndroidUtils.getAppContext(), analyticsId);
	}

	public static void logEvent(String log){
		FlurryAgent.logEvent(log, false);
	}

	public static void logEvent(String event, Map<String, String> params){
		FlurryAgent.logEvent(event, params);
	}
}
