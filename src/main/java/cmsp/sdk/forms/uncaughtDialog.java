/*
 * Activity that shows a crash message from its launching intent in a scrollable TextDialogBuilder
 * dialog. The message comes from the "EXTRA_CRASHED_MESSAGE" extra. OK finishes this activity and
 * starts the app again through its launch intent; the second button copies the message to the
 * clipboard. After showing the dialog it asks DebugLogger to upload logs. Any exception during
 * setup goes to CrashReporter.
 */
package cmsp.sdk.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cmsp.arvixe.report.CrashReporter;
import cmsp.arvixe.report.DebugLogger;
import cmsp.sdk.ResourceIds.StringIds;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;

public class uncaughtDialog extends FragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features must be requested before any content is added, which is why these
            // calls come first.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            String text = getIntent().getStringExtra("EXTRA_CRASHED_MESSAGE");
            if (text == null) {
                text = "message is null";
            }
            // A final copy lets the anonymous Action classes below capture the message.
            final String crashMessage = text;
            TextDialogBuilder.create(this)
                    .setMessage(crashMessage)
                    .setPositiveButton(new Action() {

                        public void run() {
                            // finish, then start the launch intent, so the app's launcher activity
                            // starts in place of this one.
                            finish();
                            String packageName = getPackageName();
                            Intent startApp = getPackageManager()
                                    .getLaunchIntentForPackage(
                                            packageName);
                            startActivity(startApp);
                        }
                    }).setNegativeButton(new Action() {

                @Override
                public void run() {
                    // The clipboard entry is labelled with the app_server string resource and
                    // holds the full crash message.
                    AndroidUtils.copyToClipboard(getString(StringIds.app_server), crashMessage);
                }
            }, StringIds.copy_to_clipboard).show();
            DebugLogger.getInstance().uploadLogs();
        } catch (Exception e) {
            CrashReporter.getInstance().buildReport(e);

        }
    }
}
