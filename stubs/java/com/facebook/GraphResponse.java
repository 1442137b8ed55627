// Stand-in for the Facebook Android SDK's com.facebook.GraphResponse (the SDK is not served as a jar).
// The body is a JSON object or array; an "error" object in it, or an HTTP status outside 2xx, makes the error.
package com.facebook;

import cmsp.sdk.util2.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class GraphResponse {

	private final HttpURLConnection connection;
	private final JSONObject jsonObject;
	private final JSONArray jsonArray;
	private final FacebookRequestError error;

	GraphResponse(HttpURLConnection connection, JSONObject jsonObject, JSONArray jsonArray, FacebookRequestError error) {
		this.connection = connection;
		this.jsonObject = jsonObject;
		this.jsonArray = jsonArray;
		this.error = error;
	}

	static GraphResponse fromConnection(HttpURLConnection connection) throws IOException, JSONException {
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		byte[] body = new byte[0];
		if (in != null) {
			body = StreamUtils.readAllBytes(in);
			in.close();
		}
		String text = new String(body, StandardCharsets.UTF_8);
		Object value = text.trim().isEmpty() ? null : new JSONTokener(text).nextValue();
		if (value instanceof JSONArray) {
			if (status < 200 || status > 299)
				return new GraphResponse(connection, null, (JSONArray) value, new FacebookRequestError(status, null, null));
			return new GraphResponse(connection, null, (JSONArray) value, null);
		}
		JSONObject object;
		if (value instanceof JSONObject) {
			object = (JSONObject) value;
		} else {
			object = new JSONObject();
			object.put("FACEBOOK_NON_JSON_RESULT", value == null ? JSONObject.NULL : value);
		}
		JSONObject errorObject = object.optJSONObject("error");
		if (errorObject != null || status < 200 || status > 299)
			return new GraphResponse(connection, object, null, new FacebookRequestError(status, object, errorObject));
		return new GraphResponse(connection, object, null, null);
	}

	public FacebookRequestError getError() {
		return error;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public JSONArray getJSONArray() {
		return jsonArray;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}
}
