// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (the SDK is not served as a jar).
// The application context is the running application, as the SDK's own start-up provider
// would give it, so a call before sdkInitialize works too.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static volatile Context applicationContext;
	private static volatile String applicationId;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}

	/** The running application (the same in the app; in tests, the current test's), else the context given to sdkInitialize. */
	public static Context getApplicationContext() {
		Context context = null;
		try {
			context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			context = null;
		}
		if (context == null)
			context = applicationContext;
		if (context == null)
			throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
		return context;
	}
}
