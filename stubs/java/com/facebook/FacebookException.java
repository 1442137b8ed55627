// Stand-in for the Facebook Android SDK's com.facebook.FacebookException (the SDK is not served as a jar).
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}

	public FacebookException(Throwable cause) {
		super(cause);
	}
}
