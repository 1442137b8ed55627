/*
 * Application subclass that sets up error reporting and a default uncaught-exception handler when
 * the process starts, and reports low memory and termination as MemoryExceptions. getRefWatcher is
 * static: it finds the application through AndroidUtils.getAppContext and falls back to
 * RefWatcher.DISABLED when no watcher is set.
 */
package obmevo.app;

import android.app.Application;

import cmsp.obmevo.controller.AlarmReceiver;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.exception.MainThreadExceptionHandler;
import cmsp.sdk.exception.MemoryException;
import cmsp.sdk.util.AndroidUtils;

import com.squareup.leakcanary.RefWatcher;

public class appMain extends Application {

    private RefWatcher refWatcher;

    public static RefWatcher getRefWatcher() {
        // The cast requires the app context to be this Application class.
        appMain application = (appMain) AndroidUtils.getAppContext();
        if(application.refWatcher == null) {
            application.refWatcher = RefWatcher.DISABLED;
        }
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Error reporting
            ErrorReporter.getInstance().initWithContext(getApplicationContext());

            // Main thread exception handler
            Thread.setDefaultUncaughtExceptionHandler(new MainThreadExceptionHandler());

            // Debug info
            AppSettings.getInstance().setDebugInfo(null);
        }
        catch(Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    public void onLowMemory() {
        // In the foreground the event is reported and flushed at once; in the background nothing
        // is reported here, and an AlarmReceiver is started with the label "appMain.onLowMemory".
        if(AndroidUtils.isAppInForeground()) {
            ErrorReporter.getInstance().report(new MemoryException("onLowMemory"));
            ErrorReporter.getInstance().flush();
        }
        else {
            AlarmReceiver.start(appMain.class.getSimpleName() + ".onLowMemory");
        }
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // Reported in every case, but flushed only in the foreground; in the background an
        // AlarmReceiver is started with "appMain.onTerminate".
        ErrorReporter.getInstance().report(new MemoryException("onTerminate"));

        if(AndroidUtils.isAppInForeground()) {
            ErrorReporter.getInstance().flush();
        }
        else {
            AlarmReceiver.start(appMain.class.getSimpleName() + ".onTerminate");
        }
        super.onTerminate();
    }
}
