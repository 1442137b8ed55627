/*
 * Wraps AlertDialog.Builder in a chain of setters for a message dialog with an OK and an optional
 * Cancel button. Most setters pass straight to the builder. setPositiveButton also records
 * positiveSet, so show can add a default OK button when none was given. show creates the dialog
 * and keeps it, so dismiss can close it later, and applies a stored message text size.
 */
package cmsp.sdk.forms;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;

public class MessageDialogBuilder {

    /**
     * -1 keeps the theme's message size. Any other value is applied in sp after the dialog is
     * shown.
     */
    private int messageTextSize = -1;
    private AlertDialog.Builder builder;
    private boolean positiveSet = false;
    private AlertDialog dialog = null;

    private MessageDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static MessageDialogBuilder create(Context context) {
        return new MessageDialogBuilder(context);
    }

    public MessageDialogBuilder setPositiveButton(Action action) {
        return setPositiveButton(action, android.R.string.ok);
    }

    /**
     * The resource is resolved through the builder's context, so every positive-button variant
     * ends in the String overload, which sets positiveSet.
     */
    public MessageDialogBuilder setPositiveButton(final Action action,
                                                  int textRes) {
        return setPositiveButton(action,
                builder.getContext().getString(textRes));
    }

    public MessageDialogBuilder setPositiveButton(final Action action, String text) {
        positiveSet = true;
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The action runs only while the app is in the foreground.
                if (AndroidUtils.isAppInForeground()) {
                    if (action != null) {
                        action.run();
                    }
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public MessageDialogBuilder setNegativeButton(
            final Action action) {
        return setNegativeButton(action, android.R.string.cancel);
    }

    public MessageDialogBuilder setNegativeButton(
            final Action action, int textRes) {
        builder.setNegativeButton(textRes,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (action != null) {
                            action.run();
                        }
                    }

                });
        return this;
    }

    public MessageDialogBuilder setMessage(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }


    public MessageDialogBuilder setMessage(CharSequence msg) {
        builder.setMessage(msg);
        return this;
    }

    /**
     * Does nothing before show, when no dialog has been created yet.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (!positiveSet) {
            // Adds a plain OK with no action, so every dialog shown has a way to close.
            setPositiveButton(null);
        }
        dialog = builder.create();
        dialog.show();
        // The size is set after show because the dialog's message view exists only once the dialog
        // has built its content.
        if (messageTextSize != -1) {
            ((TextView) dialog.findViewById(android.R.id.message))
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
        }
    }
}
