/*
 * Copies one crash log's full text to the system clipboard when its dialog button runs it,
 * reaching the clipboard service and the app name label through the listener's fragment, then
 * confirms with a short toast.
 */
package obmevo.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import cmsp.obmevo.ii.R;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;

class CopyToClipboardCallback extends Action {

    final LogViewerClickListener listener;
    final String logText;

    CopyToClipboardCallback(LogViewerClickListener l, String text) {
        this.listener = l;
        this.logText = text;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) this.listener.optionFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The app name string is only the clip's label; the clip body is the log text captured
        // when the dialog was built.
        ClipData clip = ClipData.newPlainText(
                this.listener.optionFragment.getString(R.string.app_name), this.logText);
        clipboard.setPrimaryClip(clip);
        AndroidUtils.showToast("Copy to clipboard.", Toast.LENGTH_SHORT);
    }
}
