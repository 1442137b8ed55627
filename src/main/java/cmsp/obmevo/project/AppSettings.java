/*
 * Typed getters and setters over the shared SDK settings store. They cover the login id, the
 * launch and ad counters, the comment sort choice, the slider timing, debug values, and the
 * profile and login result stored as JSON. getInstance builds the single object on first call and
 * binds store, which every key-based accessor reads and writes. The SortPreferences getters build
 * objects lazily, one per list kind, and those write through the same SDK store under their own
 * prefixes. As a RequestSpec it supplies getFacebookId and getParams; getParams gathers token and
 * installed-package details as string pairs.
 */
package cmsp.obmevo.project;

import cmsp.arvixe.report.CrashReporter;
import cmsp.arvixe.api.RequestSpec;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.model.PhotoStats;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.DateUtils;
import cmsp.sdk.util2.ScreenUtils;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Settings kept in cmsp.sdk.util2.AppSettings. As a RequestSpec, it supplies the login id and diagnostic
 * parameters. getInstance creates it on first use.
 */
public class AppSettings implements RequestSpec
{
	/**
	 * The single shared object; only getInstance assigns it, and only while it is still null.
	 */
	private static AppSettings instance;
	/**
	 * Edge length in pixels of the square thumbnails: 48 dp converted and rounded once when the
	 * class loads. ProjectFolder reads it when it writes .S files.
	 */
	public static int thumbSize = ScreenUtils.dpToPxRounded(48);
	
	/**
	 * Only getInstance assigns this. An object made with the public constructor keeps it null, so
	 * the store-backed methods need the getInstance object.
	 */
	private cmsp.sdk.util2.AppSettings store;
	
	/**
	 * Each getter builds its object on first call with a fixed prefix, such as Album., which gives
	 * keys like Album.OrderBy.
	 */
	private SortPreferences albumSort;
	private SortPreferences tagPhotoSort;
	private SortPreferences editPhotoSort;
	private SortPreferences myPhotoSort;
	
	/**
	 * Each field caches one SortPreferences for the id passed last. Asking for another id builds a
	 * new object with a new prefix, while the values saved under the old prefix stay in the store.
	 */
	private SortPreferences albumIdSort;
	private SortPreferences friendLikeSort;
	private SortPreferences friendCommentSort;
	private SortPreferences friendTogetherSort;
	
	/**
	 * Plain keys in the shared store; none of them ends in OrderBy or LastSelectedId, the suffixes
	 * SortPreferences adds.
	 */
	private final String loginFacebookIdKey = "LOGIN_FACEBOOK_ID";	
	private final String startupTimesKey = "STARTUP_TIMES";
	
	private final String adsViewPhotoCountKey = "ADS_PAGE_VIEW_PHOTO_COUNT";
	private final String adsClickSortCountKey = "ADS_PAGE_CLICK_SORT_COUNT";
	private final String adsSelectFriendCountKey = "ADS_PAGE_SELECT_FRIEND_COUNT";
	
	private final String viewCommentSortIdKey = "VIEW_COMMENT_SORT_ID";
	private final String requestFbUserDateKey = "REQUEST_FB_USER_DATE";	
	private final String notificationSoundKey = "ENABLE_NOTIFICATION_SOUND";
	
	private final String debugInfoKey = "DebugInfo";
	private final String debugFacebookIdKey = "DebugFacebookId";
	private final String debugAccessTokenKey = "DebugAccessToken";
	
	private final String mainStartupKey = "MainStartup";
	
	private final String profileKey = "Me";
	private final String loginResultKey = "LoginResult";
	
	private final String sliderDelaySecondKey = "SLIDER_DELAY_SECOND_KEY";
	private final String sliderTransitionsSecondKey = "SLIDER_TRANSITIONS_SECOND_KEY";
	
	private final String convertVersionKey = "Conver_2_0_10";
	
	public AppSettings() {
		
	}
	
	public SortPreferences getAlbumSort() {
		if (albumSort == null) {
			albumSort = new SortPreferences("Album.");
		}
		return albumSort;
	}
	
	public SortPreferences getTagPhotoSort() {
		if (tagPhotoSort == null) {
			tagPhotoSort = new SortPreferences("TagPhoto.");
		}
		return tagPhotoSort;
	}
	
	public SortPreferences getEditPhotoSort() {
		if (editPhotoSort == null) {
			editPhotoSort = new SortPreferences("EditPhoto.");
		}
		return editPhotoSort;
	}
	
	public SortPreferences getMyPhotoSort() {
		if (myPhotoSort == null) {
			myPhotoSort = new SortPreferences("MyPhoto.");
		}
		return myPhotoSort;
	}
	
	/**
	 * Example: albumId 42 gives the prefix Album.42., so its order is kept under Album.42.OrderBy,
	 * apart from the general Album.OrderBy of getAlbumSort.
	 */
	public SortPreferences getAlbumSortFor(String albumId) {
		String prefix = "Album." + albumId + ".";
		if ((albumIdSort == null) || (!albumIdSort.getPrefix().equals(prefix))) {
			albumIdSort = new SortPreferences(prefix);
		}
		return albumIdSort;
	}
	
	/**
	 * The Like, Comment and Together lists of the same friend use separate prefixes, such as
	 * Friend.7.Like. and Friend.7.Comment., so each list keeps its own order.
	 */
	public SortPreferences getFriendLikeSort(String friendId) {
		String prefix = "Friend." + friendId + ".Like.";
		if ((friendLikeSort == null) || (!friendLikeSort.getPrefix().equals(prefix))) {
			friendLikeSort = new SortPreferences(prefix);
		}
		return friendLikeSort;
	}
	
	public SortPreferences getFriendCommentSort(String friendId) {
		String prefix = "Friend." + friendId + ".Comment.";
		if ((friendCommentSort == null) || (!friendCommentSort.getPrefix().equals(prefix))) {
			friendCommentSort = new SortPreferences(prefix);
		}
		return friendCommentSort;
	}
	
	public SortPreferences getFriendTogetherSort(String friendId) {
		String prefix = "Friend." + friendId + ".Together.";
		if ((friendTogetherSort == null) || (!friendTogetherSort.getPrefix().equals(prefix))) {
			friendTogetherSort = new SortPreferences(prefix);
		}
		return friendTogetherSort;
	}
	
	
	/**
	 * Binds store right after construction; every later call returns the same object.
	 */
	public static AppSettings getInstance() {
		
		if (instance == null) {
			instance = new AppSettings();
			instance.store = cmsp.sdk.util2.AppSettings.getInstance();
		}
		return instance;
	}
	
	public void clearFacebookId() {
		store.remove(loginFacebookIdKey);
	}
	
	@Override
	public String getFacebookId() {
		return store.getString(loginFacebookIdKey);
	}
	
	public AppSettings setLoginFacebookId(String facebookId) {
		store.putString(loginFacebookIdKey, facebookId);
		return this;
	}
	
	public long getStartupTimes() {
		return store.getLong(startupTimesKey, 0);
	}
	
	/**
	 * Example: a stored Long.MAX_VALUE - 2 becomes Long.MAX_VALUE - 1, and the call after that
	 * stores 0, so Long.MAX_VALUE itself is never written. The new count is both stored and
	 * returned.
	 */
	public long incrementStartupTimes() {
		long result = getStartupTimes();
		// wraps around to 0 instead of overflowing
		if (result < Long.MAX_VALUE - 1) {
			result++;
		} else {
			result = 0;
		}
		store.putLong(startupTimesKey, result);
		return result;
	}
	
	public long getAdsViewPhotoCount() {
		return store.getLong(adsViewPhotoCountKey, 0);
	}
	
	/**
	 * Stores an explicit 0, so a later get returns the same 0 that an unset key would give.
	 */
	public void resetAdsViewPhotoCount() {
		store.putLong(adsViewPhotoCountKey, 0);
	}
	
	/**
	 * Reads, adds one and writes back; an unset key counts as 0, so the first increment stores 1.
	 */
	public void incrementAdsViewPhotoCount() {
		long newValue = getAdsViewPhotoCount() + 1;
		store.putLong(adsViewPhotoCountKey, newValue);
	}

	public long getAdsClickSortCount() {
		return store.getLong(adsClickSortCountKey, 0);
	}
	
	public void resetAdsClickSortCount() {
		store.putLong(adsClickSortCountKey, 0);
	}
	
	public void incrementAdsClickSortCount() {
		long newValue = getAdsClickSortCount() + 1;
		store.putLong(adsClickSortCountKey, newValue);
	}
	
	public long getAdsSelectFriendCount() {
		return store.getLong(adsSelectFriendCountKey, 0);
	}
	
	public void resetAdsSelectFriendCount() {
		store.putLong(adsSelectFriendCountKey, 0);
	}
	
	public void incrementAdsSelectFriendCount() {
		long newValue = getAdsSelectFriendCount() + 1;
		store.putLong(adsSelectFriendCountKey, newValue);
	}
	
	/**
	 * With no stored choice, this falls back to the comment-time menu item id;
	 * setViewCommentSortId stores whatever resource id the caller passes.
	 */
	public int getViewCommentSortId() {
		return store.getInt(viewCommentSortIdKey, R.id.menu_sort_by_comment_time_a_z);
	}
	
	public void setViewCommentSortId(int resourceId) {
		store.putInt(viewCommentSortIdKey, resourceId);
	}
	
	/**
	 * Returns null until setRequestFbUserDate stores a value; the string keeps whatever format the
	 * caller wrote.
	 */
	public String getRequestFbUserDate() {
		return store.getString(requestFbUserDateKey, null);
	}
	
	public void setRequestFbUserDate(String date) {
		store.putString(requestFbUserDateKey, date);
	}
	
	/**
	 * Sound counts as enabled until a setter stores false.
	 */
	public boolean isNotificationSoundEnabled() {
		return store.getBoolean(notificationSoundKey, true);
	}
	
	public void setNotificationSoundEnabled(boolean value) {
		store.putBoolean(notificationSoundKey, value);
	}
	
	public void setDebugInfo(String value) {
		store.putString(debugInfoKey, value);
	}
	
	public String getDebugFacebookId() {
		return store.getString(debugFacebookIdKey);
	}
	
	public void setDebugFacebookId(String value) {
		store.putString(debugFacebookIdKey, value);
	}
	
	public String getDebugAccessToken() {
		return store.getString(debugAccessTokenKey);
	}
	
	public void setDebugAccessToken(String value) {
		store.putString(debugAccessTokenKey, value);
	}
	
	/**
	 * With no stored profile JSON, this builds a User from the login id alone.
	 */
	public User getProfile() {
		
		String jsonString = null;
		try {
			jsonString = store.getString(profileKey);
			User result;
			if (jsonString != null) {
				result = new User(new JSONObject(jsonString));
			} else {
				result = new User(getInstance().getFacebookId());
			}
			return result;
		} catch (Exception ex) {
			// Any parse or construction failure is reported with the raw JSON attached, and the
			// caller gets the same id-only User as in the missing case rather than an exception.
			ErrorReporter.getInstance().report(ex, CrashReporter.createExtraEntry(jsonString));
			return new User(getInstance().getFacebookId());
		}
	}
	
	/**
	 * Stores the whole profile as one JSON string; getProfile reads it back through
	 * User(JSONObject).
	 */
	public void setProfile(User profile) {
		String jsonString = profile.toJson().toString();
		store.putString(profileKey, jsonString);
	}
	
	/**
	 * Same pattern as getProfile: a missing or unreadable value yields a PhotoStats built from an
	 * empty JSON object, not null.
	 */
	public PhotoStats getLoginResult() {
		String jsonString = null;
		try {
			
			jsonString = store.getString(loginResultKey);
			PhotoStats result;
			if (jsonString != null) {
				result = new PhotoStats(new JSONObject(jsonString));
			} else {
				result = new PhotoStats(new JSONObject());
			}
			return result;
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex, CrashReporter.createExtraEntry(jsonString));
			return new PhotoStats(new JSONObject());
		}
	}
	
	public void setLoginResult(PhotoStats loginResult) {
		store.putString(loginResultKey, loginResult.toJson().toString());
	}
	
	/**
	 * Defaults are 5 seconds between slides here and 3 seconds for transitions below, used until a
	 * setter stores another value.
	 */
	public int getSliderDelaySecond() {
		return store.getInt(sliderDelaySecondKey, 5);
	}
	
	public void setSliderDelaySecond(int value) {
		store.putInt(sliderDelaySecondKey, value);
	}
	
	public int getSliderTransitionsSecond() {
		return store.getInt(sliderTransitionsSecondKey, 3);
	}
	
	public void setSliderTransitionsSecond(int value) {
		store.putInt(sliderTransitionsSecondKey, value);
	}
	
	public void clearAll() {
		// Clears every key in this store. SortPreferences also write through
		// cmsp.sdk.util2.AppSettings.getInstance().
		store.clear();
	}

	/**
	 * Builds the pairs in a fixed order: token details first, then package details. The token part
	 * adds 4 pairs or 1 and the package part 2 or 1, so the list holds 2 to 6 pairs.
	 */
	@Override
	public List<Pair<String, String>> getParams() {
		List<Pair<String, String>> postList = new ArrayList<Pair<String, String>>();
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null) {
			postList.add(new Pair<String, String>("AccessToken.ApplicationId", accessToken.getApplicationId()));
			postList.add(new Pair<String, String>("AccessToken.Permissions", accessToken.getPermissions().toString()));
			postList.add(new Pair<String, String>("AccessToken.DeclinedPermissions", accessToken.getDeclinedPermissions().toString()));
			// The expiry is formatted as year-month-day, a literal T, then the time with
			// milliseconds.
			postList.add(new Pair<String, String>("AccessToken.Expires", DateUtils.formatDate(accessToken.getExpires(), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
		} else {
			postList.add(new Pair<String, String>("AccessToken", "is null"));
		}
		
		// When the package com.facebook.katana is installed, its version code and name are added;
		// otherwise one placeholder pair takes their place.
		if(AndroidUtils.isPackageInstalled("com.facebook.katana")) {
			Pair<Integer, String> versionInfo = AndroidUtils.getPackageVersion("com.facebook.katana");
			postList.add(new Pair<String, String>("Facebook App VersionCode", "" + versionInfo.getFirst()));
			postList.add(new Pair<String, String>("Facebook App VersionName", versionInfo.getSecond()));
		} else {
			postList.add(new Pair<String, String>("Facebook App", "no Install"));			
		}
		
		return postList;
	}
}
