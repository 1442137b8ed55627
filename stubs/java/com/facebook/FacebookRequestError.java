// Stand-in for the Facebook Android SDK's com.facebook.FacebookRequestError (the SDK is not served as a jar).
// Built from a Graph error object {"error":{"message","type","code","error_subcode","error_user_title",
// "error_user_msg"}} or from the exception that stopped the request.
package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Holds either the fields of a Graph error object or the exception that ended a request, with -1
 * for a missing code or subcode. getCategory puts codes 190 and 102 under login-recoverable and 1,
 * 2, 4, 9, 17 and 341 under transient, and the fixed recovery text follows from that category.
 */
public final class FacebookRequestError {

	public enum Category {
		LOGIN_RECOVERABLE,
		OTHER,
		TRANSIENT
	}

	private final int requestStatusCode;
	private final int errorCode;
	private final int subErrorCode;
	private final String errorType;
	private final String errorMessage;
	private final String errorUserTitle;
	private final String errorUserMessage;
	private final JSONObject requestResult;
	private final FacebookException exception;

	FacebookRequestError(int status, JSONObject body, JSONObject error) {
		requestStatusCode = status;
		requestResult = body;
		exception = null;
		if (error != null) {
			errorCode = error.optInt("code", -1);
			subErrorCode = error.optInt("error_subcode", -1);
			errorType = error.optString("type", null);
			errorMessage = error.optString("message", "HTTP status " + status);
			errorUserTitle = error.optString("error_user_title", null);
			errorUserMessage = error.optString("error_user_msg", null);
		} else {
			errorCode = -1;
			subErrorCode = -1;
			errorType = null;
			errorMessage = "HTTP status " + status;
			errorUserTitle = null;
			errorUserMessage = null;
		}
	}

	FacebookRequestError(HttpURLConnection connection, FacebookException exception) {
		int status = -1;
		try {
			if (connection != null)
				status = connection.getResponseCode();
		} catch (Exception e) {
			status = -1;
		}
		requestStatusCode = status;
		errorCode = -1;
		subErrorCode = -1;
		errorType = null;
		errorMessage = exception.getLocalizedMessage() != null ? exception.getLocalizedMessage() : exception.toString();
		errorUserTitle = null;
		errorUserMessage = null;
		requestResult = null;
		this.exception = exception;
	}

	public Category getCategory() {
		if (errorCode == 190 || errorCode == 102)
			return Category.LOGIN_RECOVERABLE;
		if (errorCode == 1 || errorCode == 2 || errorCode == 4 || errorCode == 9 || errorCode == 17 || errorCode == 341)
			return Category.TRANSIENT;
		return Category.OTHER;
	}

	public int getRequestStatusCode() {
		return requestStatusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getSubErrorCode() {
		return subErrorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorRecoveryMessage() {
		switch (getCategory()) {
			case LOGIN_RECOVERABLE:
				return "Please log into this app again to reconnect your Facebook account.";
			case TRANSIENT:
				return "The server is temporarily busy, please try again.";
			default:
				return null;
		}
	}

	public String getErrorUserMessage() {
		return errorUserMessage;
	}

	public String getErrorUserTitle() {
		return errorUserTitle;
	}

	public JSONObject getRequestResult() {
		return requestResult;
	}

	public FacebookException getException() {
		return exception;
	}
}
