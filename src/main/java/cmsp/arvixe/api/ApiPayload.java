/*
 * Turns an HTTP reply into a payload: handleResponse reads the whole body and, by status code,
 * passes it to the subclass's parseBody or keeps it as an ApiResponse error. If reading or parsing
 * throws, the raw text is kept and the exception rethrown, and describeRequest later lists that
 * text and the error after the subclass's base parameters.
 */
package cmsp.arvixe.api;

import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.StreamUtils;
import cmsp.sdk.util2.StringUtils;
import cmsp.sdk.util2.ZipUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiPayload {

	/**
	 * Set only in the catch block of handleResponse, so it stays null after a reply that was
	 * handled without an exception.
	 */
	private String responseContent = null;
	private ApiResponse error;

	public ApiResponse getError() {
		return error;
	}

	/**
	 * The payload holds no connection or stream, only the reply text and error that a report
	 * still reads afterwards, so there is nothing to free.
	 */
	public void release() {
	}

	public void handleResponse(HttpURLConnection conn) throws IOException, JSONException {
		byte[] data = null;
		try {
			// If the stream cannot be opened or read, data stays null and the catch keeps the
			// exception text instead of a body.
			data = StreamUtils.readAllBytes(conn.getInputStream());
			switch (conn.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				parseBody(data);
				break;
			case 290:
				// the body carries an error result as JSON
				String errorJson = StringUtils.decodeUtf8(data);
				JSONObject jError = new JSONObject(errorJson);
				error = new ApiResponse(jError);
				break;
			// Other codes are ignored: no body is parsed, no error is set and nothing is thrown.
			default:
				break;
			}
		} catch (Exception e) {
			if (data == null || data.length == 0) {
				responseContent = e.toString();
			} else if ("application/x-zip-compressed".equals(conn.getContentType())) {
				responseContent = ZipUtils.readZipBytesText(data);
			} else {
				responseContent = StringUtils.decodeUtf8(data);
			}
			throw e;
		}
	}

	protected List<Pair<String, String>> describeRequest() {
		String className = this.getClass().getSimpleName();
		String paramName = className + ".ResponseContent";
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.addAll(getBaseParams());
		params.add(new Pair<String, String>(paramName, responseContent));
		// add ErrorResult
		paramName = className + ".ErrorResult";
		if (error != null) {
			try {
				// Indented by four spaces; if toJson or formatting throws, the exception text
				// takes its place.
				params.add(new Pair<String, String>(paramName, error.toJson().toString(4)));
			} catch (Exception ex) {
				params.add(new Pair<String, String>(paramName, ex.toString()));
			}
		} else {
			params.add(new Pair<String, String>(paramName, "is null"));
		}
		return params;
	}

	public abstract void parseBody(byte[] data) throws IOException, JSONException;

	public abstract List<Pair<String, String>> getBaseParams();

	public abstract List<Pair<String, String>> getExtraParams();
}
