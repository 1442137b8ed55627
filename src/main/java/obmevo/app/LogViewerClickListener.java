/*
 * Shows crash log files one at a time in a text dialog. A click counts the files and opens index
 * 0. Each dialog gets a Next Log button holding a LogNavigationCallback, which calls showLog with
 * the following index, and a Clipboard button holding a CopyToClipboardCallback. Both callbacks
 * reach the activity and strings through this listener's optionFragment.
 */
package obmevo.app;

import android.view.View;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.controller.ErrorReporter;
import cmsp.sdk.forms.TextDialogBuilder;
import cmsp.sdk.util2.FileUtils;
import cmsp.sdk.util2.FormatUtils;

import java.io.IOException;

class LogViewerClickListener implements View.OnClickListener {

    final OptionFragment optionFragment;

    LogViewerClickListener(OptionFragment optionFragment) {
        this.optionFragment = optionFragment;
    }

    @Override
    public void onClick(View view) {
        try {
            int fileCount = CrashReporter.getInstance().countFiles();
            int lastIndex = fileCount - 1;
            // With no files the count is 0 and lastIndex is -1, so no dialog opens.
            if (lastIndex >= 0) {
                showLog(0, lastIndex);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    final void showLog(int currentIndex, int lastIndex) throws IOException {
        String fileName = CrashReporter.getInstance().getFileName(currentIndex);
        String log = FileUtils.readTextFile(CrashReporter.getInstance().getFilePath(fileName));
        // The title shows the position, then the log's character count, e.g. index 1 with last
        // index 3 reads "1/3 --- " followed by the formatted length.
        String title = currentIndex + "/" + lastIndex + " --- " + FormatUtils.formatNumber(log.length(), 0, true);

        TextDialogBuilder.create(optionFragment.getActivity())
                .setTitle(title).setMessage(log)
                .setPositiveButton(new LogNavigationCallback(this, currentIndex, lastIndex), "Next Log")
                .setNegativeButton(new CopyToClipboardCallback(this, log), "Clipboard").show();
    }
}
