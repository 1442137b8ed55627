/*
 * Builds an AlertDialog whose body is a scrollable TextView, so long text such as a crash message
 * can be read in full. Title and button setters pass straight to the AlertDialog.Builder. The
 * message, resource id and text size are held in fields and turned into a view only in show.
 * setPositiveButton records positiveSet, and show adds a plain OK button when none was given, so
 * every dialog has at least one button.
 */
package cmsp.sdk.forms;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;

public class TextDialogBuilder {

    /**
     * -1 keeps the default text size. Any other value is applied in sp to the body view.
     */
    private int messageTextSize = -1;
    private AlertDialog.Builder builder;
    private boolean positiveSet = false;
    /**
     * -1 means no resource; any other value is shown instead of message.
     */
    private int messageRes = -1;
    private CharSequence message = null;

    private AlertDialog dialog = null;

    private TextDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static TextDialogBuilder create(Context context) {
        return new TextDialogBuilder(context);
    }

    public TextDialogBuilder setPositiveButton(Action action) {
        return setPositiveButton(action, android.R.string.ok);
    }

    public TextDialogBuilder setPositiveButton(final Action action,
                                               int textRes) {
        // The label is resolved through the builder's context, so both shorter overloads end in
        // the String version, which sets positiveSet.
        return setPositiveButton(action,
                builder.getContext().getString(textRes));
    }

    public TextDialogBuilder setPositiveButton(final Action action,
                                               String label) {
        positiveSet = true;
        builder.setPositiveButton(label, new DialogInterface.OnClickListener() {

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

    public TextDialogBuilder setNegativeButton(final Action action,
                                               int textRes) {

        // The AlertDialog closes itself after the button click, so the action does not need to
        // dismiss it.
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

    public TextDialogBuilder setNegativeButton(final Action action,
                                               String label) {

        // Same as the resource overload, but the label text is given directly.
        builder.setNegativeButton(label,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (action != null) {
                            action.run();
                        }
                    }

                });
        return this;
    }

    public TextDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public TextDialogBuilder setMessage(CharSequence msg) {
        message = msg;
        return this;
    }

    public void show() {
        if (!positiveSet) {
            setPositiveButton(null);
        }
        // Wrapping the text in a ScrollView lets text taller than the dialog scroll instead of
        // being cut off.
        ScrollView scrollView = new ScrollView(builder.getContext());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView view = new TextView(builder.getContext());
        // Wrap-content sizing lets the ScrollView measure the full text height for scrolling.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (messageTextSize != -1) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);

        }
        // A message resource, when set, replaces the message as the body text. Otherwise the message
        // is shown, possibly null.
        if (messageRes != -1) {
            view.setText(messageRes);
        } else {
            view.setText(message);
        }
        scrollView.addView(view);
        builder.setView(scrollView);
        // The created dialog is kept in the dialog field after it is shown.
        dialog = builder.create();
        dialog.show();
    }

}
