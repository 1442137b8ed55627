// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest (the SDK is not served as a jar).
// Sends the request over HTTP to the Graph base URL of system property "graph.url"
// (default http://127.0.0.1:18081/, the local Graph server of stubs/java/stubserver): GET parameters
// go in the query string, POST parameters in a form body, or a multipart body when a byte[] is among them.
package com.facebook;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class GraphRequest {

	private static final String DEFAULT_VERSION = "v2.11";
	private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	private final AccessToken accessToken;
	private final String graphPath;
	private Bundle parameters = new Bundle();
	private HttpMethod httpMethod = HttpMethod.GET;
	private String version;

	public GraphRequest(AccessToken accessToken, String graphPath) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
	}

	public String getGraphPath() {
		return graphPath;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters == null ? new Bundle() : parameters;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
	}

	public String getVersion() {
		return version == null ? DEFAULT_VERSION : version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** Runs the request on the calling thread; transport and parse failures come back as the response's error. */
	public final GraphResponse executeAndWait() {
		HttpURLConnection connection = null;
		try {
			connection = toHttpConnection(this);
			return GraphResponse.fromConnection(connection);
		} catch (Exception e) {
			return new GraphResponse(connection, null, null,
					new FacebookRequestError(connection, e instanceof FacebookException ? (FacebookException) e : new FacebookException(e)));
		}
	}

	/**
	 * Opens the connection for the request. A POST body is written here, so the POST is sent;
	 * the response is read from the returned connection.
	 */
	public static HttpURLConnection toHttpConnection(GraphRequest request) {
		try {
			boolean post = request.httpMethod == HttpMethod.POST;
			StringBuilder query = new StringBuilder();
			if (request.accessToken != null)
				append(query, "access_token", request.accessToken.getToken());
			append(query, "sdk", "android");
			append(query, "format", "json");
			boolean multipart = false;
			for (String key : request.parameters.keySet()) {
				Object value = request.parameters.get(key);
				if (value instanceof byte[])
					multipart = true;
				else if (!post && value != null)
					append(query, key, value.toString());
			}

			String base = System.getProperty("graph.url", "http://127.0.0.1:18081/");
			String path = request.graphPath == null ? "" : request.graphPath.replaceAll("^/+", "");
			URL url = new URL(base + (base.endsWith("/") ? "" : "/") + request.getVersion() + "/" + path + "?" + query);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(request.httpMethod.name());
			// The SDK's own User-Agent also carries its version number after the name; here it is
			// the bare name.
			connection.setRequestProperty("User-Agent", "FBAndroidSDK");
			connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
			connection.setInstanceFollowRedirects(false);
			if (!post)
				return connection;

			byte[] body = multipart ? multipartBody(request.parameters) : formBody(request.parameters);
			// Only a byte[] parameter switches the body to multipart here, and other POSTs go as a
			// URL-encoded form; the SDK posts every request as multipart/form-data.
			connection.setRequestProperty("Content-Type", multipart
					? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return connection;
		} catch (IOException e) {
			throw new FacebookException(e);
		}
	}

	private static void append(StringBuilder query, String key, String value) throws IOException {
		if (query.length() > 0)
			query.append('&');
		query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static byte[] formBody(Bundle parameters) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (value != null)
				append(form, key, value.toString());
		}
		return form.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] multipartBody(Bundle parameters) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (value == null)
				continue;
			StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(key).append('"');
			if (value instanceof byte[])
				head.append("; filename=\"").append(key).append("\"\r\nContent-Type: content/unknown");
			head.append("\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
