// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (the SDK is not served as a jar).
// There is no Facebook sign-in screen here: a login completes at once for the user that system property
// "graph.user" names (default: the sample data's user), with a token that the local Graph server
// (stubs/java/stubserver) accepts for that user. As with the SDK's login activity, the result goes
// back through the caller's onActivityResult to the CallbackManager, then to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

	/** Request code of login results, as the SDK's CallbackManager numbers them. */
	private static final int LOGIN_REQUEST_CODE = 0xface;
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	/** The local Graph server takes a token of this prefix plus a user id as that user's token. */
	private static final String TOKEN_PREFIX = "local-";
	private static final String DEFAULT_USER = "100000000000000";

	private static LoginManager instance;

	private LoginResult pendingResult;

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				LoginResult result = pendingResult;
				pendingResult = null;
				if (resultCode == Activity.RESULT_OK && result != null) {
					AccessToken.setCurrentAccessToken(result.getAccessToken());
					callback.onSuccess(result);
				} else {
					callback.onCancel();
				}
				return true;
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
		logIn(fragment, permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private void logIn(Object caller, Collection<String> permissions) {
		String userId = System.getProperty("graph.user", DEFAULT_USER);
		// Permissions granted earlier to the same user stay granted.
		Set<String> granted = new HashSet<>(permissions);
		AccessToken old = AccessToken.getCurrentAccessToken();
		if (old != null && userId.equals(old.getUserId()))
			granted.addAll(old.getPermissions());
		Date now = new Date();
		AccessToken token = new AccessToken(TOKEN_PREFIX + userId, FacebookSdk.getApplicationId(), userId, granted,
				null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, new Date(now.getTime() + TOKEN_LIFETIME_MS), now);
		pendingResult = new LoginResult(token);
		try {
			Method onActivityResult = findOnActivityResult(caller.getClass());
			onActivityResult.setAccessible(true);
			onActivityResult.invoke(caller, LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());
		} catch (Exception e) {
			throw new FacebookException(e);
		}
	}

	private static Method findOnActivityResult(Class<?> type) throws NoSuchMethodException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(type.getName() + ".onActivityResult(int, int, Intent)");
	}
}
