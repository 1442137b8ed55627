/*
 * Posts user feedback to contactUs.php. ContactUsBody.create wraps a FeedbackRequest; getBody
 * turns it into JSON text indented four spaces, zips it and sends the bytes with a zip content
 * type and the common query parameters. The server's reply is not parsed.
 */
package cmsp.arvixe.net;

import cmsp.arvixe.api.ApiPayload;
import cmsp.arvixe.api.FeedbackRequest;
import cmsp.arvixe.api.PostRequest;
import cmsp.arvixe.api.ServerUrls;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.ZipUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Contact Us API
 *
 */
public class ContactUsRequest extends ApiRequest {

	public ContactUsRequest(ApiPayload payload) {
		super("contactUs.php", payload);
	}

	public static class ContactUsBody extends PostRequest {
		private FeedbackRequest payload;

		@Override
		public Object getBody() throws IOException, JSONException {
			return serializeJson();
		}

		@Override
		public List<Pair<String, String>> getBaseParams() {
			return ServerUrls.getCommonParams();
		}

		@Override
		public String getContentType() {
			return "application/x-zip-compressed";
		}

		public byte[] serializeJson() throws IOException, JSONException {
			return ZipUtils.zipText(payload.toJson().toString(4));
		}

		/**
		 * The feedback must be set here before getBody, which reads it.
		 */
		public static ContactUsBody create(FeedbackRequest feedback) {
			ContactUsBody body = new ContactUsBody();
			body.payload = feedback;
			return body;
		}

		// This post has no response
		@Override
		public void parseBody(byte[] body) {

		}

		@Override
		public List<Pair<String, String>> getExtraParams() {
			String tag = getClass().getSimpleName();
			List<Pair<String, String>> list = super.describeRequest();
			// No response is kept, so the value is null.
			list.add(new Pair(tag + ".ResponseData", null));
			return list;
		}
	}
}
