// Stand-in for the Facebook Android SDK's com.facebook.AccessTokenSource (the SDK is not served as a jar).
package com.facebook;

public enum AccessTokenSource {
	FACEBOOK_APPLICATION_NATIVE
}
