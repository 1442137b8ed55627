package cmsp.sdk.exception;

import android.content.Intent;

import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds;
import cmsp.sdk.forms.uncaughtDialog;
import cmsp.sdk.util.AndroidUtils;

/**
 * Handler for uncaught exceptions. When a user is set, it reports the crash, opens the crash
 * dialog, then exits the process. Otherwise the default handler in place when this one was made
 * gets the exception.
 */
public class MainThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// With no user set, nothing is reported or shown here.
			if (ServerUrls.getUser() != null) {
				ThreadException exception = new ThreadException(ex);

				CrashReporter.getInstance().buildReport(exception);

				String message = AndroidUtils.getString(ResourceIds.StringIds.message_unknown_exception);

				Intent intent = new Intent(AndroidUtils.getAppContext(), uncaughtDialog.class);
				intent.putExtra("EXTRA_CRASHED_MESSAGE", message);
				// Starting an activity from the application context requires NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AndroidUtils.getAppContext().startActivity(intent);
				
				System.exit(0);
			}
		} catch (Exception e) {
			// If handling itself fails, that failure is reported, and the exception then goes on
			// to the default handler.
			CrashReporter.getInstance().report(e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
}
