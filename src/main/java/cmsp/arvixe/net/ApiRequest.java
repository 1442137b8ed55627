/*
 * Sends one HTTP call for an ApiPayload as a background task and reports the outcome to an
 * ApiCallback. doInBackground runs performRequest, which builds the URL from the host, path and
 * payload parameters, sends GET or, for a PostRequest, POST with the payload's body, records the
 * response status and hands the connection to the payload. Any exception is stored in the
 * inherited error field instead of being thrown. deliverResult, run afterwards by onPostExecute,
 * reads that field to choose onSuccess or onError. describe reports the same state for
 * diagnostics.
 */
package cmsp.arvixe.net;

import android.net.Uri;

import cmsp.arvixe.api.ApiPayload;
import cmsp.arvixe.api.PostRequest;
import cmsp.arvixe.api.ServerUrls;
import cmsp.sdk.download.BaseTask;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.ZipUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ApiRequest extends BaseTask {
	/**
	 * Null until setCallback, and reset to null by cancelTask so that a cancelled request reports
	 * nothing.
	 */
	private ApiCallback callback;
	protected final String userAgentHeader = "User-Agent";
	protected final String userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1;.NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)";
	private String baseUrl;
	private ApiPayload payload;
	private String path;

	/**
	 * These keep their initial values when the call fails before a response is read.
	 */
	protected int responseCode = 0;
	protected String contentType;
	protected String responseMessage = null;

	@Override
	protected Void doInBackground(Void... params) {
		return performRequest(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	public ApiPayload getPayload() {
		return payload;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public ApiRequest setCallback(ApiCallback callback) {
		this.callback = callback;
		return this;
	}

	public ApiRequest(String host, String path, ApiPayload request) {
		baseUrl = host;
		this.path = path;
		this.payload = request;
	}

	/**
	 * Targets the default host from ServerUrls.
	 */
	public ApiRequest(String path, ApiPayload request) {
		this(ServerUrls.getHost(), path, request);
	}

	/**
	 * The output stream is written and closed before the response fields are read, because reading
	 * them completes the exchange. Any failure, including a body that is neither String nor byte[]
	 * or an exception from handleResponse, ends up in error. Once opened, the connection is
	 * disconnected in every case.
	 */
	protected Void performRequest(Void... empty) {
		HttpURLConnection conn = null;

		try {
			URL url = new URL(buildUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(getReadTimeout());
			conn.setConnectTimeout(getConnectTimeout());
			conn.setRequestProperty(userAgentHeader, userAgent);
			if (payload instanceof PostRequest) {
				PostRequest post = (PostRequest) payload;
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// plain text is sent with an explicit UTF-8 charset
				if (post.getContentType().equals("text/plain")) {
					conn.setRequestProperty("Content-Type","text/plain; charset=utf-8");
				} else {
					conn.setRequestProperty("Content-Type",post.getContentType());
				}

				// the body is either a String or a byte[]
				byte[] postData = null;
				Object o = post.getBody();
				if (o instanceof String) {
					postData = post.getBody().toString().getBytes();
				} else {
					postData = (byte[]) post.getBody();
				}
				OutputStream os = conn.getOutputStream();
				os.write(postData);
				os.flush();
				os.close();
			} else {
				conn.setRequestMethod("GET");
			}
			contentType = conn.getContentType();
			responseCode = conn.getResponseCode();
			responseMessage = conn.getResponseMessage();
			// Reading the response body is left to the payload.
			payload.handleResponse(conn);
		} catch (Exception e) {
			error = e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Does nothing without a callback; otherwise a non-null error selects onError.
	 */
	protected void deliverResult(Void result) {
		if (callback != null) {
			if (error == null) {
				callback.onSuccess(this);
			} else {
				callback.onError(this, error);
			}
		}

	}

	/**
	 * Example: a payload whose params are the common params plus cmd=DebugInfo yields the service
	 * URL, then those params in order, then a final UrlTicks holding the current time in
	 * milliseconds, so each call gets a distinct URL.
	 */
	protected String buildUrl() {
		Uri.Builder builder = Uri.parse(ServerUrls.buildServiceUrl(baseUrl, path))
				.buildUpon();
		if (payload != null) {
			for (Pair<String, String> p : payload.getBaseParams()) {
				builder.appendQueryParameter(p.getFirst(), p.getSecond());
			}
		}
		builder.appendQueryParameter("UrlTicks", "" + Calendar.getInstance().getTimeInMillis());
		return builder.toString();
	}

	/**
	 * Both timeouts are 10 seconds; subclasses may override either.
	 */
	protected int getReadTimeout() {
		return 10000;
	}

	protected int getConnectTimeout() {
		return 10000;
	}

	@Override
	public void cancelTask() {
		super.cancelTask();
		if (callback != null) {
			callback = null;
		}
	}

	/**
	 * Collects label/value pairs describing the request and response; any exception while
	 * collecting becomes a getInfos.error entry instead of escaping.
	 */
	@Override
	public List<Pair<String, String>> describe() {
		String tag = getClass().getSimpleName();
		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		try {
			list.add(new Pair(tag + ".ContentType", contentType));
			list.add(new Pair(tag + ".ResponseCode", Integer.toString(responseCode)));
			list.add(new Pair(tag + ".ResponseMessage", responseMessage));
			if (payload != null) {
				list.addAll(payload.getExtraParams());
				// buildUrl runs again here, so this UrlTicks value is the time of this call, not
				// of the sent request.
				list.add(new Pair(tag + "ServiceUrl", buildUrl()));
				String httpMethod = payload instanceof PostRequest ? "POST" : "GET";
				list.add(new Pair(tag + ".Method", httpMethod));
				if (payload instanceof PostRequest) {
					PostRequest post = (PostRequest) payload;
					String postType = post.getContentType();
					list.add(new Pair(tag + ".ContentType", postType));
					String data = "";
					// String bodies are shown as they are, zipped bodies are unzipped to text, and
					// other byte bodies appear only as byte[].
					if (post.getBody() instanceof String)
						data = post.getBody().toString();
					else if (postType.equals("application/x-zip-compressed"))
						data = ZipUtils.readZipBytesText((byte[]) post.getBody());
					else
						data = "byte[]";
					list.add(new Pair(tag + ".PostData", data));
				}
			} else
				list.add(new Pair(tag + ".Params", "is null"));

		} catch (Exception e) {
			list.add(new Pair("getInfos.error", e.toString()));
		}
		return list;
	}
}
