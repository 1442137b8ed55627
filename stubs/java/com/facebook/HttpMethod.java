// Stand-in for the Facebook Android SDK's com.facebook.HttpMethod (the SDK is not served as a jar).
package com.facebook;

public enum HttpMethod {
	GET,
	POST
}
