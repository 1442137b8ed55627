/*
 * Runs a recurring background check as a chain of one-shot alarms. onReceive checks that the
 * broadcast carries this package's check action and that a Facebook id is stored. It then sets up
 * the app context and server host, migrates the database and uploads logs. Online, it may start a
 * sync; offline, it records the current time as the request time, which NetworkChangeReceiver
 * later compares against. start then arms the next alarm at a configured check hour chosen by
 * nextAlarmTime. stop cancels the alarm through an identical PendingIntent.
 */
package cmsp.obmevo.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cmsp.arvixe.report.DebugLogger;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ConfigManager;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.util.AndroidUtils;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    private static boolean alarmEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String senderPackage = AndroidUtils.getPackageInfo().packageName;
            String action = senderPackage + ".action.ALARM_CHECK";
            // The action must match the one set in start, which is built from the same
            // package name.
            if (intent.getAction().equals(action)) {
                // Without a stored Facebook id nothing runs and start is not called, so the alarm
                // chain ends here until something else calls start.
                if(AppSettings.getInstance().getFacebookId() != null) {
                    // initWithContext comes first because it sets the app context and server host
                    // that migrateDatabase and the log upload run after.
                    ErrorReporter.getInstance().initWithContext(context.getApplicationContext());
                    ErrorReporter.getInstance().migrateDatabase(false);
                    DebugLogger.getInstance().uploadLogs();
                    if (NetworkUtils.isConnected()) {
                        // schedule is called only when SyncNotifier.isIdle returns false.
                        if (!SyncNotifier.getInstance().isIdle()) {
                            SyncNotifier.getInstance().schedule();
                        }
                        // Long.MAX_VALUE marks that no check is pending, so
                        // NetworkChangeReceiver's "now > request time" test fails and it does not
                        // schedule a sync.
                        ConfigManager.getInstance2().setRequestTime(Long.MAX_VALUE);
                    } else {
                        // Recording the time of the missed check makes the next connectivity
                        // change see a past request time and schedule the sync then.
                        ConfigManager.getInstance2().setRequestTime(Calendar.getInstance().getTimeInMillis());
                    }
                    start("AlarmReceiver.onReceive");
                }
            }
        } catch (Exception e) {
            // A failure still re-arms the alarm before reporting, so an exception does not end the
            // chain.
            start("AlarmReceiver.exception");
            ErrorReporter.getInstance().report(e);
        }
    }


    public static void start(String label) {
        // one-shot alarm; the next one is scheduled when this one is received
        long nextTime = nextAlarmTime().getTimeInMillis();

        Intent intent = new Intent(AndroidUtils.getAppContext(),
                AlarmReceiver.class);

        String senderPackage = AndroidUtils.getPackageInfo().packageName;
        intent.setAction(senderPackage + ".action.ALARM_CHECK");
        // Request code 1 and the action must equal those in stop so both address the same
        // PendingIntent. FLAG_UPDATE_CURRENT reuses it, so a new call replaces the pending alarm
        // instead of adding one.
        PendingIntent sender = PendingIntent.getBroadcast(
                AndroidUtils.getAppContext(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) AndroidUtils.getAppContext()
                .getSystemService(Context.ALARM_SERVICE);
        // set is one-shot, and RTC_WAKEUP fires at wall-clock time even while the device sleeps.
        am.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
    }

    /**
     * Returns today at the first check hour in the list that is greater than the current hour,
     * with minute and second zeroed. Otherwise it returns tomorrow at the list's first hour. For
     * example, with hours [9, 21] at 14:30 it gives 21:00:00 today, and at 21:10 it gives 9:00:00
     * tomorrow. The list must not be empty, or ts.get(0) throws. The earliest later hour is picked
     * only when the list is ascending.
     */
    private static Calendar nextAlarmTime() {
        boolean testAlarm = false;
        if(ErrorReporter.isAdmin() && alarmEnabled) {
            testAlarm = true;
        }
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        List<Integer> ts = ConfigManager.getInstance2().getCheckTimes();
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int i = 0;
        for (; i < ts.size(); i++) {
            // The comparison is strict, so an hour equal to the current one is skipped: at 9:05
            // with [9, 21] the result is 21:00.
            if (ts.get(i) > nowHour) {
                next.set(Calendar.HOUR_OF_DAY, ts.get(i));
                next.set(Calendar.MINUTE, 0);
                next.set(Calendar.SECOND, 0);
                break;
            }
        }
        // no check hour left today: use the first one tomorrow
        if (i == ts.size()) {
            // Adding 24 hours first moves the date to tomorrow, then the hour is overwritten.
            next.add(Calendar.HOUR_OF_DAY, 24);
            next.set(Calendar.HOUR_OF_DAY, ts.get(0));
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
        }
        return next;
    }

    /**
     * Builds the same action, request code 1 and flags as start, so cancel matches the
     * PendingIntent of the pending alarm.
     */
    public static void stop(String label) {

        Intent intent = new Intent(AndroidUtils.getAppContext(), AlarmReceiver.class);
        intent.setAction(AndroidUtils.getPackageInfo().packageName + ".action.ALARM_CHECK");

        PendingIntent sender = PendingIntent.getBroadcast(AndroidUtils.getAppContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) AndroidUtils.getAppContext().getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
    }
}
