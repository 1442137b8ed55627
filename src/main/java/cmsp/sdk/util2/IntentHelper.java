/*
 * Builds and starts intents that view URLs, open a Facebook page and share text or images, and
 * adds helpers that read a support FragmentManager's back stack and fetch a color by API level.
 * The Facebook path uses the app's webview link when a new enough app is installed, and falls back
 * to the browser URL otherwise or on any exception.
 */
package cmsp.sdk.util2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cmsp.sdk.util.AndroidUtils;

public class IntentHelper {

	public static void openUrl(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NO_USER_ACTION keeps the current activity's user-leave hint from firing for this launch.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		activity.startActivity(intent);
	}

	public static void openFacebookPage(Activity activity, String fbPageId) {
		try {
			if (isFacebookAppSupported()) {
				Uri uri = Uri.parse("fb://webview/?url=https://www.facebook.com/" + fbPageId);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				activity.startActivity(intent);
			} else {
				openUrl(activity, "http://www.facebook.com/" + fbPageId);
			}
		} catch (Exception e) {
			// fall back to the browser
			openUrl(activity, "http://www.facebook.com/" + fbPageId);
		}
	}

	public static boolean isFacebookAppSupported() {
		if (AndroidUtils.isPackageInstalled("com.facebook.katana")) {
			// The first element of the returned pair is read as the installed version code.
			int versionCode = AndroidUtils.getPackageVersion("com.facebook.katana").getFirst();
			// minimum version code that handles the fb://webview link
			return versionCode >= 6590638;
		}
		return false;
	}

	/**
	 * Version independent way to get color
	 */
	public static int getColorCompat(int colorResId) {
		// Context.getColor exists from API 23 on, and older levels use the Resources method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return AndroidUtils.getAppContext().getColor(colorResId);
		} else {
			return AndroidUtils.getAppContext().getResources().getColor(colorResId);
		}
	}

	public static String getFragmentNames(FragmentManager fragments) {
		String fragmentsNames = "";
		// Back-stack names are joined with commas, so entries "home" and "detail" give
		// "home,detail". An empty stack gives "empty", and the trailing comma is cut by the
		// substring.
		for (int i = 0; i < fragments.getBackStackEntryCount(); i++) {
			fragmentsNames += fragments.getBackStackEntryAt(i).getName() + ",";
		}
		if (TextUtils.isEmpty(fragmentsNames)) {
			return "empty";
		}
		return fragmentsNames.substring(0, fragmentsNames.length() - 1);
	}

	public static String getLastFragmentName(FragmentManager fragments) {
		if (fragments.getBackStackEntryCount() == 0) {
			return "fragment count is zero";
		}
		return fragments.getBackStackEntryAt(fragments.getBackStackEntryCount() - 1).getName();
	}

	public static Fragment getLastFragment(FragmentManager fragments) {
		if (fragments.getBackStackEntryCount() == 0) {
			return null;
		}
		// Looks the fragment up by a tag equal to the top back-stack entry's name, so it finds a
		// fragment only if it was added with that tag, and returns null otherwise.
		return fragments.findFragmentByTag(fragments.getBackStackEntryAt(fragments.getBackStackEntryCount() - 1).getName());
	}

	public static void shareText(Activity activity, String title, String content, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// A null package leaves every matching app in the chooser, while a package name limits it
		// to that app.
		if (packageName != null) {
			intent.setPackage(packageName);
		}
		activity.startActivity(Intent.createChooser(intent, title));
	}

	public static void shareImage(Activity activity, String title, Uri imageUri, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		if (packageName != null) {
			intent.setPackage(packageName);
		}
		activity.startActivity(Intent.createChooser(intent, title));
	}

}
