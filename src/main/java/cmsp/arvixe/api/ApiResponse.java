/*
 * Holds an API reply's Code, Message and Data read from a JSON object and can write them back out;
 * any field missing from the input stays 0 or null.
 */
package cmsp.arvixe.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

	private int code;
	private String message;
	private String data;

	public int getCode() {
		return code;
	}

	public ApiResponse(JSONObject json) throws JSONException {
		if (json.has("Code")) {
			code = json.getInt("Code");
		}
		if (json.has("Message")) {
			message = json.getString("Message");
		}
		if (json.has("Data")) {
			data = json.getString("Data");
		}
	}

	/**
	 * org.json drops a key that is put with a null value, so an absent Message or Data is left out
	 * of the result.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Code", code);
		json.put("Message", message);
		json.put("Data", data);
		return json;
	}
}
