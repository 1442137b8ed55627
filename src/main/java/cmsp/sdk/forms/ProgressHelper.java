/*
 * Shows and hides one ProgressDialog at a time for a given Context. Each show first closes any
 * dialog still up, then replaces the one held in the field. The dismiss listener runs
 * dismissListener whether the user cancelled or dismiss was called. isShowing and dismiss both
 * handle the case where no dialog has been shown yet.
 */
package cmsp.sdk.forms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cmsp.sdk.util.Action;

@SuppressWarnings("deprecation")
public class ProgressHelper {

    private Action dismissListener = null;
    private Context context;
    private ProgressDialog dialog = null;

    public ProgressHelper(Context context) {
        this.context = context;
        // No dialog until the first show, so isShowing returns false and dismiss does nothing.
        dialog = null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show(int stringId) {
        show(context.getResources().getString(stringId));
    }

    public void show(String message) {
        // A dialog still showing from an earlier call is closed before its reference is replaced.
        dismiss();
        // A null message uses the traditional theme and sets no message text.
        if (message != null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
        } else {
            dialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
        }
        // Cancelable, so the back key can close it, which also fires the dismiss listener below.
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.run();
                }

            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
