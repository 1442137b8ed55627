/*
 * Static helpers over the system connectivity and Wi-Fi services, all reached through the
 * application context from AndroidUtils. They answer whether the active network or any network is
 * connected. They also decide whether an exception or any of its causes is a network failure, and
 * read the current Wi-Fi access point. openUrl sends a URL to the video player, the system viewer
 * or back to the caller depending on its form.
 */
package cmsp.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.forms.VideoPlayerActivity;
import cmsp.sdk.util.AndroidUtils;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public class NetworkUtils {

	public static NetworkInfo getActiveNetworkInfo() {
		Context ctx = AndroidUtils.getAppContext();
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no active network, which callers treat as offline.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Unlike isConnected, true when any network is CONNECTED, even if it is not the active one.
	 */
	public static boolean isAnyNetworkConnected() {
		boolean connected = false;
		final Context context = AndroidUtils.getAppContext();
		
		// Checking if network available - feature for Android versions >= 5.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// API 21 and later list Network objects; the branch below uses the older
			// getAllNetworkInfo list for earlier versions.
			final Network[] networks = connectivityManager.getAllNetworks();

			for (final Network network : networks) {
				final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

				if (networkInfo != null) {
					final NetworkInfo.State networkState = networkInfo.getState();

					if (networkState.equals(NetworkInfo.State.CONNECTED)) {
						connected = true;
						break;
					}
				}
			}
		} else {

			// Check if network is available for older Android versions (SDK < 21)
			final ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null) {
				NetworkInfo[] networkInfoList = connectivityManager
						.getAllNetworkInfo();
				if (networkInfoList != null) {
					for (NetworkInfo networkInfo : networkInfoList) {
						if (networkInfo != null
								&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
							connected = true;
							break;
						}
					}
				}
			}
		}

		return connected;
	}
	
	public static boolean isNetworkException(Throwable throwable)
	{
		Throwable tempEx = throwable;
		// Walks the cause chain: a RuntimeException caused by an IOException caused by
		// UnknownHostException returns true at the third step, and a chain that ends without a
		// match returns false.
		while(tempEx != null)
		{
			if (isNetworkError(tempEx))
			{
				return true;
			}
			tempEx = tempEx.getCause();
		}
		
		return false;
	}
	
	private static boolean isNetworkError(Throwable tempEx) {
		return tempEx instanceof ConnectException 
				|| tempEx instanceof SocketException
				|| tempEx instanceof UnknownHostException
				|| tempEx instanceof SocketTimeoutException
				|| tempEx instanceof SSLPeerUnverifiedException
				|| tempEx instanceof SSLProtocolException;
	}
	
	public static WifiNetwork getCurrentWifi()
	{
		WifiNetwork wifi = null;
		try {
		    
			WifiManager wifiManager = (WifiManager)AndroidUtils.getAppContext().getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = wifiManager.getConnectionInfo();

			// Only a completed supplicant association yields a network; otherwise null is
			// returned.
			if (info.getSupplicantState() == SupplicantState.COMPLETED )
			{
			    String mac = info.getBSSID();
			    // The platform returns the SSID in double quotes, so "\"Home\"" becomes Home.
			    String ssid = info.getSSID().replace("\"", "");
			    wifi = new WifiNetwork(mac, ssid); 
			}
		} catch(Exception ex) {
			// Any failure is reported and leaves the result null.
			CrashReporter.getInstance().buildReport(ex);
		}
		return wifi;
	}

	/**
	 * Returns false only for an unlisted URL when externalLink is false. .mp4 links go to
	 * VideoPlayerActivity when it is available, otherwise to the system viewer. The listed schemes
	 * always go to the system viewer.
	 */
	public static boolean openUrl(android.support.v7.app.AppCompatActivity ctx, String url, boolean externalLink, String admobId) {
		
		boolean urlHandled = true;
			
		if (url.endsWith(".mp4")) {
			if (AndroidUtils.isActivityAvailable(VideoPlayerActivity.class)) {
				VideoPlayerActivity.start(ctx, url, admobId);
			} else {
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		} else if (url.startsWith("market://") 
				
				|| url.startsWith("samsungapps://") 
				|| url.startsWith("cmsp://")) {
			
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			
		} else {
			if (externalLink) {
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				// Returning false tells the caller to handle the URL itself.
				urlHandled = false;
			}
		}

		return urlHandled;
	}
}
