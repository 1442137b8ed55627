/*
 * Handles connectivity broadcasts. When connected with a stored Facebook id, it repeats
 * AlarmReceiver's setup and log upload, and schedules a sync if the alarm's request time is in the
 * past. Otherwise it puts TaskManager into background mode.
 */
package cmsp.obmevo.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cmsp.arvixe.report.DebugLogger;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.util2.DateUtils;

import java.util.Calendar;

public class  NetworkChangeReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String message;
            String action = intent.getAction();
            // Any action other than a connectivity change is ignored.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isConnected() && !TextUtils.isEmpty(AppSettings.getInstance().getFacebookId())) {
                    // Same setup order as AlarmReceiver: context and host first, then the database
                    // migration.
                    ErrorReporter.getInstance().initWithContext(context.getApplicationContext());
                    ErrorReporter.getInstance().migrateDatabase(false);
                    DebugLogger.getInstance().uploadLogs();

                    message = DateUtils.nowDateTime() + ":onReceive network=" + Boolean.toString(NetworkUtils.isConnected());
                    // The request time is Long.MAX_VALUE unless an alarm fired while offline.
                    // Resetting it once the sync is scheduled makes later connectivity changes skip
                    // the sync until the next missed alarm; while idle it stays for a later change.
                    if(Calendar.getInstance().getTimeInMillis() > ConfigManager.getInstance2().getRequestTime()) {
                        if(!SyncNotifier.getInstance().isIdle()) {
                            SyncNotifier.getInstance().schedule();
                            ConfigManager.getInstance2().setRequestTime(Long.MAX_VALUE);
                        }
                    }
                } else {
                    // Reached when there is no connection or the stored Facebook id is empty or
                    // null.
                    TaskManager.getInstance().setInBackground(true);
                }
            }
        } catch (Exception e) {
            // Failures are reported and not rethrown.
            ErrorReporter.getInstance().report(e);
        }
    }
}
