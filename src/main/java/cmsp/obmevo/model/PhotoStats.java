package cmsp.obmevo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's record of the signed-in user: the nine totals last sent by the sync and the times
 * the support-us and fans-page prompts were answered. The login reply carries it, and it is kept
 * in the LoginResult setting in the same JSON form. A missing key reads as 0, or null for a time
 * (never prompted).
 */
public class PhotoStats {

	private int albumTotal;
	private int photoTotal;
	private int friendTotal;
	private int likeTotal;
	private int commentTotal;
	private int albumPhotoTotal;
	private int tagPhotoTotal;
	private int likeFriendTotal;
	private int commentFriendTotal;
	private String supportUsTime;
	private String likeFansPageTime;

	public PhotoStats(JSONObject json) {
		albumTotal = json.optInt("AlbumTotal");
		photoTotal = json.optInt("PhotoTotal");
		friendTotal = json.optInt("FriendTotal");
		likeTotal = json.optInt("LikeTotal");
		commentTotal = json.optInt("CommentTotal");
		albumPhotoTotal = json.optInt("AlbumPhotoTotal");
		tagPhotoTotal = json.optInt("TagPhotoTotal");
		likeFriendTotal = json.optInt("LikeFriendTotal");
		commentFriendTotal = json.optInt("CommentFriendTotal");
		supportUsTime = json.isNull("SupportUsTime") ? null : json.optString("SupportUsTime");
		likeFansPageTime = json.isNull("LikeFansPageTime") ? null : json.optString("LikeFansPageTime");
	}

	/**
	 * A null time leaves its key out, so it reads back as null.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("AlbumTotal", albumTotal);
			json.put("PhotoTotal", photoTotal);
			json.put("FriendTotal", friendTotal);
			json.put("LikeTotal", likeTotal);
			json.put("CommentTotal", commentTotal);
			json.put("AlbumPhotoTotal", albumPhotoTotal);
			json.put("TagPhotoTotal", tagPhotoTotal);
			json.put("LikeFriendTotal", likeFriendTotal);
			json.put("CommentFriendTotal", commentFriendTotal);
			json.put("SupportUsTime", supportUsTime);
			json.put("LikeFansPageTime", likeFansPageTime);
		} catch (JSONException e) {
			// put only throws for a null key or a non-finite number, neither of which occurs here
		}
		return json;
	}

	public int getAlbumTotal() {
		return albumTotal;
	}

	public int getPhotoTotal() {
		return photoTotal;
	}

	public int getFriendTotal() {
		return friendTotal;
	}

	public int getLikeTotal() {
		return likeTotal;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public int getAlbumPhotoTotal() {
		return albumPhotoTotal;
	}

	public int getTagPhotoTotal() {
		return tagPhotoTotal;
	}

	public int getLikeFriendTotal() {
		return likeFriendTotal;
	}

	public int getCommentFriendTotal() {
		return commentFriendTotal;
	}

	public String getSupportUsTime() {
		return supportUsTime;
	}

	public void setSupportUsTime(String supportUsTime) {
		this.supportUsTime = supportUsTime;
	}

	public String getLikeFansPageTime() {
		return likeFansPageTime;
	}

	public void setLikeFansPageTime(String likeFansPageTime) {
		this.likeFansPageTime = likeFansPageTime;
	}
}
