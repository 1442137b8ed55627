// Stand-in for the Facebook Android SDK's com.facebook.AccessToken (the SDK is not served as a jar).
// The current token is kept in the application's SharedPreferences, so a sign-in lasts across launches.
package com.facebook;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The token is read back from the stored JSON on every call, so getCurrentAccessToken returns a
 * new object each time, and an entry that no longer parses reads as no token. Before writing, the
 * background refresh checks under the class lock that the stored token string is still the one it
 * started from, so a sign-out or new sign-in made meanwhile is not overwritten.
 */
public final class AccessToken {

	private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
	private static final String KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;
	private final Set<String> declinedPermissions;
	private final AccessTokenSource source;
	private final Date expires;
	private final Date lastRefresh;

	/**
	 * Nothing is checked here, while the SDK rejects a null or empty token, application id or user
	 * id.
	 */
	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
			Collection<String> declinedPermissions, AccessTokenSource accessTokenSource, Date expirationTime,
			Date lastRefreshTime) {
		this.token = accessToken;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(permissions == null ? new HashSet<String>() : new HashSet<>(permissions));
		this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions == null ? new HashSet<String>() : new HashSet<>(declinedPermissions));
		this.source = accessTokenSource;
		this.expires = expirationTime != null ? expirationTime : new Date(Long.MAX_VALUE);
		this.lastRefresh = lastRefreshTime != null ? lastRefreshTime : new Date();
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return load(prefs().getString(KEY, null));
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		SharedPreferences.Editor editor = prefs().edit();
		if (accessToken == null)
			editor.remove(KEY);
		else
			editor.putString(KEY, accessToken.toJson());
		// Only the stored entry changes; the SDK also broadcasts the new current token to its
		// trackers, which this does not.
		editor.apply();
	}

	/**
	 * Re-reads the current token's granted and declined permissions from the Graph server
	 * (GET me/permissions) on a background thread and makes the result the current token.
	 */
	public static void refreshCurrentAccessTokenAsync() {
		final AccessToken token = getCurrentAccessToken();
		if (token == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = new GraphRequest(token, "me/permissions").executeAndWait();
				if (response.getError() != null || response.getJSONObject() == null)
					return;
				JSONArray data = response.getJSONObject().optJSONArray("data");
				Set<String> granted = new HashSet<>();
				Set<String> declined = new HashSet<>();
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject p = data.optJSONObject(i);
					if (p == null)
						continue;
					("granted".equals(p.optString("status")) ? granted : declined).add(p.optString("permission"));
				}
				synchronized (AccessToken.class) {
					AccessToken current = getCurrentAccessToken();
					if (current != null && current.token.equals(token.token))
						setCurrentAccessToken(new AccessToken(token.token, token.applicationId, token.userId, granted,
								declined, token.source, token.expires, new Date()));
				}
			}
		}).start();
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Set<String> getDeclinedPermissions() {
		return declinedPermissions;
	}

	public Date getExpires() {
		return expires;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	private static SharedPreferences prefs() {
		return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, 0);
	}

	private String toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("token", token);
			json.put("application_id", applicationId);
			json.put("user_id", userId);
			json.put("permissions", new JSONArray(permissions));
			json.put("declined_permissions", new JSONArray(declinedPermissions));
			json.put("source", source == null ? null : source.name());
			json.put("expires_at", expires.getTime());
			json.put("last_refresh", lastRefresh.getTime());
			return json.toString();
		} catch (Exception e) {
			throw new FacebookException(e);
		}
	}

	private static AccessToken load(String text) {
		if (text == null)
			return null;
		try {
			JSONObject json = new JSONObject(text);
			return new AccessToken(json.getString("token"), json.optString("application_id", null),
					json.getString("user_id"), strings(json.optJSONArray("permissions")),
					strings(json.optJSONArray("declined_permissions")),
					json.isNull("source") ? null : AccessTokenSource.valueOf(json.getString("source")),
					new Date(json.getLong("expires_at")), new Date(json.getLong("last_refresh")));
		} catch (Exception e) {
			return null;
		}
	}

	private static Set<String> strings(JSONArray array) {
		Set<String> set = new HashSet<>();
		for (int i = 0; array != null && i < array.length(); i++)
			set.add(array.optString(i));
		return set;
	}
}
