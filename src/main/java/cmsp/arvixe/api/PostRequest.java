/*
 * Base for POST payloads whose subclasses supply a content type and a body; describeRequest adds
 * both to the inherited parameter list.
 */
package cmsp.arvixe.api;

import cmsp.sdk.util.Pair;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public abstract class PostRequest extends ApiPayload {

	@Override
	protected List<Pair<String, String>> describeRequest() {
		String className = this.getClass().getSimpleName();
		List<Pair<String, String>> params = super.describeRequest();
		params.add(new Pair<String, String>(className + ".ContentType", getContentType()));
		// Keys are prefixed with the class's simple name. Only String bodies are copied; any other
		// body, including null, shows as "byte[]". If getBody throws, the exception message is
		// recorded instead.
		try {
			Object body = getBody();
			if (body instanceof String) {
				params.add(new Pair<String, String>(className + ".PostInfo", body.toString()));
			} else {
				params.add(new Pair<String, String>(className + ".PostInfo", "byte[]"));
			}
		} catch (Exception ex) {
			className += ".PostInfo";
			params.add(new Pair<String, String>(className, ex.getMessage()));
		}
		return params;
	}

	public abstract String getContentType();

	public abstract Object getBody() throws IOException, JSONException;
}
