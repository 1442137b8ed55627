package cmsp.sdk.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds;
import cmsp.sdk.forms.MessageDialogBuilder;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util2.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets a callback to host selection once the device has network. When it is online, selection
 * starts at once. When offline, it shows a dialog whose buttons open Wi-Fi or wireless settings
 * and starts a repeating timer. When the timer sees a connection, it dismisses the dialog, stops
 * and clears itself, and then starts selection. The timer and the dialog are fields shared by
 * these paths, and dispose clears both. Host selection shows a choice list only on a Genymotion
 * device; elsewhere the callback gets null right away.
 */
public class NetworkRetryHandler {
	
	private Timer retryTimer = new Timer();
	private FragmentActivity context;
	/**
	 * Built once and reused, so repeated offline calls update one dialog instead of stacking new
	 * ones.
	 */
	private MessageDialogBuilder dialog = null;
	private String defaultHost;
	
	public NetworkRetryHandler(FragmentActivity context, String defaultHost) {
		super();
		this.context = context;
		this.defaultHost = defaultHost;
	}
	
	/**
	 * Stops the checks; a later retryWhenConnected while offline starts a new timer.
	 */
	public void dispose() {
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		retryTimer = null;
		dialog = null;
	}
	
	public void retryWhenConnected(final ServerCallback callback) {
		final NetworkInfo info = NetworkUtils.getActiveNetworkInfo();
		final boolean isConnected = info != null && info.isConnected();
		if (isConnected) {
			showServerChooser(callback);
		} else {
			// Checks once a second, starting after one second. Each check runs on the main thread
			// because it may dismiss one dialog and show another. A cancelled timer accepts no
			// tasks, so a new one is made after a reconnect or dispose.
			if (retryTimer == null) {
				retryTimer = new Timer();
			}
			retryTimer.schedule(new TimerTask() {
			    @Override
			    public void run() {
					AndroidUtils.runOnMainThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								final NetworkInfo info = NetworkUtils.getActiveNetworkInfo();
								final boolean isConnected = info != null && info.isConnected();
								if (isConnected) {
									// The dialog is dismissed only while the app is in the
									// foreground; the chooser is shown either way.
									if (dialog != null && AndroidUtils.isAppInForeground()) {
										dialog.dismiss();
									}
									// Cancelling stops further checks, so showServerChooser runs
									// once per reconnect.
									if (retryTimer != null) {
										retryTimer.cancel();
										retryTimer = null;
									}
									showServerChooser(callback);
								}
							} catch(Exception ex) {
								// Failures are reported instead of thrown, so one bad check does
								// not crash the main thread.
								CrashReporter.getInstance().buildReport(ex);
							}
						}
					});
			    }
			}, 1000, 1000);

			// dispose clears this field, so the next offline call builds a fresh dialog.
			if (this.dialog == null) {
				this.dialog = MessageDialogBuilder.create(context);
			}
			this.dialog
				.setMessage(ResourceIds.StringIds.confirm_network_disconnected)
				.setPositiveButton(new Action() {
					@Override
					public void run() {
						Intent myIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						context.startActivity(myIntent);
					}
				}, ResourceIds.StringIds.button_open_wifi)
				.setNegativeButton(new Action() {
					
					@Override
					public void run() {
						Intent myIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(myIntent);
					}
				}, ResourceIds.StringIds.button_open_3g)
				.show();
		}
	}
	
	private void showServerChooser(final ServerCallback callback) {
		if (DeviceInfo.isGenymotion())
		{
			NetworkUtils.getCurrentWifi();
			// Index 0 is the caller's host, passed back unchanged; the others are labels with an
			// address before '('.
			final CharSequence[] values = {
					defaultHost, 
					"10.0.3.2(Emulator)", 
					"192.168.0.100(cmsHost)", 
					"192.168.1.137(Company)"};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Select Web Service");
			builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					String selected = null;
					switch(which)
					{
					case 0:
						selected = defaultHost;
						break;
					case 1:
						selected = ((String)values[1]).substring(0, ((String)values[1]).indexOf('(')) + ":8001";
						break;
					case 2:
						selected = ((String)values[2]).substring(0, ((String)values[2]).indexOf('(')) + ":8001";
						break;
					case 3:
						selected = ((String)values[3]).substring(0, ((String)values[3]).indexOf('(')) + ":8001";
						break;
					default:
						selected = defaultHost;
						break;
					}
					
					callback.onHostSelected(selected);
					dialog.dismiss();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of the list still answers the callback, with null, so the caller
					// is never left waiting.
					callback.onHostSelected(null);
				}
			});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else
		{
			// Outside Genymotion no choice is offered and null is passed.
			callback.onHostSelected(null);
		}
	}
	
	public static interface ServerCallback {
		public void onHostSelected(String selectedHost);
	}
}
