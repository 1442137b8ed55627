/*
 * Builds the JSON payloads posted to user.php: a login and three updates, one for the nine totals
 * and one for each prompt time. Each payload type starts from UserBody, whose constructor stores
 * the cmd name and puts FacebookId. A static factory then adds that type's own keys before the
 * body is read. Only LoginRequest turns its reply into a PhotoStats.
 */
package cmsp.obmevo.model;

import cmsp.arvixe.api.ApiPayload;
import cmsp.arvixe.api.PostRequest;
import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.net.ApiRequest;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.StringUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User API: the login and the user's totals and prompt times. Each payload posts its JSON as
 * plain text, marked by the cmd query parameter. The login reply is the user's PhotoStats JSON.
 */
public class UserRequest extends ApiRequest {

	/**
	 * Every user payload goes to the same script, so the payload's cmd parameter is what tells the
	 * requests apart.
	 */
	public UserRequest(ApiPayload payload) {
		super("user.php", payload);
	}

	/**
	 * Common part of the user payloads: the cmd name and the JSON body, which always holds the
	 * user's FacebookId.
	 */
	public abstract static class UserBody extends PostRequest {
		/**
		 * Fixed per subclass ("Login", "UpdateTotal", "UpdateLikeFansPageTime" or
		 * "UpdateSupportUsTime") and sent as a query parameter, not in the body.
		 */
		private final String cmd;
		/**
		 * Protected so that the static factories can add keys after construction, which is how
		 * each payload gets its fields.
		 */
		protected final JSONObject json = new JSONObject();

		protected UserBody(String cmd, String facebookId) throws JSONException {
			this.cmd = cmd;
			// With org.json, put with a null value removes the key, so a null facebookId leaves
			// FacebookId out of the body.
			json.put("FacebookId", facebookId);
		}

		@Override
		public Object getBody() {
			// Serialized on each call, so every key put before the request is sent ends up in the
			// body.
			return json.toString();
		}

		@Override
		public List<Pair<String, String>> getBaseParams() {
			// The common parameters come first and cmd is appended last, e.g. the common ones
			// followed by cmd=Login.
			List<Pair<String, String>> list = ServerUrls.getCommonParams();
			list.add(new Pair<String, String>("cmd", cmd));
			return list;
		}

		@Override
		public String getContentType() {
			return "text/plain";
		}

		// Only the login reply has a body
		@Override
		public void parseBody(byte[] body) throws IOException, JSONException {

		}

		@Override
		public List<Pair<String, String>> getExtraParams() {
			return super.describeRequest();
		}
	}

	public static class LoginRequest extends UserBody {
		private PhotoStats response;

		/**
		 * Private, so a LoginRequest can only be made through createLoginRequest, which adds
		 * Token, Name and Email.
		 */
		private LoginRequest(String facebookId) throws JSONException {
			super("Login", facebookId);
		}

		public static LoginRequest createLoginRequest(String facebookId, String token, String name,
				String email) throws JSONException {
			LoginRequest request = new LoginRequest(facebookId);
			request.json.put("Token", token);
			request.json.put("Name", name);
			request.json.put("Email", email);
			return request;
		}

		/**
		 * Null until a 200 reply was parsed.
		 */
		public PhotoStats getResponse() {
			return response;
		}

		@Override
		public void parseBody(byte[] body) throws IOException, JSONException {
			// The reply is decoded as UTF-8 and parsed as one JSON object. Text that is not a JSON
			// object throws JSONException and leaves response null.
			response = new PhotoStats(new JSONObject(StringUtils.decodeUtf8(body)));
		}
	}

	public static class UpdateTotalRequest extends UserBody {

		private UpdateTotalRequest(String facebookId) throws JSONException {
			super("UpdateTotal", facebookId);
		}

		public static UpdateTotalRequest createTotalRequest(String facebookId, int albumTotal,
				int photoTotal, int friendTotal, int likeTotal, int commentTotal, int albumPhotoTotal,
				int tagPhotoTotal, int likeFriendTotal, int commentFriendTotal) throws JSONException {
			UpdateTotalRequest request = new UpdateTotalRequest(facebookId);
			// These are the same nine key names that PhotoStats reads and writes.
			request.json.put("AlbumTotal", albumTotal);
			request.json.put("PhotoTotal", photoTotal);
			request.json.put("FriendTotal", friendTotal);
			request.json.put("LikeTotal", likeTotal);
			request.json.put("CommentTotal", commentTotal);
			request.json.put("AlbumPhotoTotal", albumPhotoTotal);
			request.json.put("TagPhotoTotal", tagPhotoTotal);
			request.json.put("LikeFriendTotal", likeFriendTotal);
			request.json.put("CommentFriendTotal", commentFriendTotal);
			return request;
		}
	}

	public static class UpdateLikeFansPageTimeRequest extends UserBody {

		private UpdateLikeFansPageTimeRequest(String facebookId) throws JSONException {
			super("UpdateLikeFansPageTime", facebookId);
		}

		public static UpdateLikeFansPageTimeRequest createLikeFansPageTimeRequest(String facebookId,
				String time) throws JSONException {
			UpdateLikeFansPageTimeRequest request = new UpdateLikeFansPageTimeRequest(facebookId);
			// The time string is put as given, and a null time leaves the key out.
			request.json.put("LikeFansPageTime", time);
			return request;
		}
	}

	public static class UpdateSupportUsTimeRequest extends UserBody {

		private UpdateSupportUsTimeRequest(String facebookId) throws JSONException {
			super("UpdateSupportUsTime", facebookId);
		}

		public static UpdateSupportUsTimeRequest createSupportUsTimeRequest(String facebookId,
				String time) throws JSONException {
			UpdateSupportUsTimeRequest request = new UpdateSupportUsTimeRequest(facebookId);
			request.json.put("SupportUsTime", time);
			return request;
		}
	}
}
