// Stand-in for the Flurry analytics SDK's FlurryAgent (com.flurry.android). Nothing is sent: the user
// id, the session start and every event are written to the log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String userId;

	private FlurryAgent() {
	}

	public static void setUserId(String id) {
		userId = id;
		Log.i(TAG, "user " + id);
	}

	public static void logEvent(String eventId, boolean timed) {
		Log.i(TAG, "event " + eventId + (timed ? " (timed)" : "") + " user " + userId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters + " user " + userId);
	}

	public static final class Builder {
		private boolean logEnabled;

		public Builder withLogEnabled(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		public void build(Context context, String apiKey) {
			Log.i(TAG, "session " + apiKey + (logEnabled ? " (log enabled)" : ""));
		}
	}
}
