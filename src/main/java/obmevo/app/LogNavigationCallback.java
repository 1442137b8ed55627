/*
 * Moves the crash-log dialog to the next file when run, by calling back into the listener that
 * built it; any read or display failure goes to the error reporter.
 */
package obmevo.app;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.sdk.util.Action;

class LogNavigationCallback extends Action {

    final LogViewerClickListener listener;
    final int currentIndex;
    final int lastIndex;

    LogNavigationCallback(LogViewerClickListener l, int currentIndex, int lastIndex) {
        listener = l;
        this.currentIndex = currentIndex;
        this.lastIndex = lastIndex;
    }

    @Override
    public void run() {
        try {
            // At 0 of 2 this shows index 1; at 2 of 2 nothing happens.
            if (currentIndex < lastIndex) {
                listener.showLog(currentIndex + 1, lastIndex);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

}
