package cmsp.obmevo.model;

import cmsp.arvixe.api.ServerUrls;

/**
 * The backend's host, user and base URL (inherited from ServerUrls), plus the web pages the app
 * opens in its viewer. The pages sit under the base URL and get the common query parameters
 * (lang, Platform, VersionCode, VersionName), so the server can answer in the user's language.
 */
public abstract class WebUrls extends ServerUrls {

	public static String getPrivacyPolicyUrl() {
		return appendCommonParams(getBaseUrl() + "/privacy.php").toString();
	}

	public static String getBulletinUrl() {
		return appendCommonParams(getBaseUrl() + "/bulletin.php").toString();
	}

	public static String getHelpUrl() {
		return appendCommonParams(getBaseUrl() + "/help.php").toString();
	}
}
