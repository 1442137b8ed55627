package cmsp.obmevo.controller;

import cmsp.sdk.util2.AnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

public class Analytics  extends AnalyticsHelper {
	
	public static void setUserId(String name) {
		initAnalytics(name, "YOUR_ANALYTICS_API_KEY");
	}
	
	public static void trackEvent(String name, String source) {
		Map<String, String> objects = new HashMap<String, String>();
		objects.put("Source", source);
		AnalyticsHelper.logEvent(name, objects);
	}
	 
	/**
	 * The event name is fixed. The caller's name is sent as Source, next to the action.
	 */
	public static void logEvent(String name, String action) {
		 Map<String, String> objects = new HashMap<String, String>();
		objects.put("Source", name);
		objects.put("Action", action);
		AnalyticsHelper.logEvent("View_For_Facebook", objects);
	}

	/**
	 * Implemented by the sync loaders and the photo grids. Each one returns a fixed label that names
	 * it in the sync log and as the Source of analytics events.
	 */
	public interface EventSource {
		String getLabel();
	}
}
