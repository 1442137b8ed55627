/*
 * Carries a user's name, mail address and feedback text, and turns them into a JSON object with
 * UserName, MailAddress and Content keys; org.json drops null puts, so a null field is left out.
 */
package cmsp.arvixe.api;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest {

	private String userName;
	private String mailAddress;
	private String content;

	public FeedbackRequest(String userName, String mailAddress, String content) {
		this.userName = userName;
		this.mailAddress = mailAddress;
		this.content = content;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("UserName", userName);
		json.put("MailAddress", mailAddress);
		json.put("Content", content);
		return json;
	}
}
