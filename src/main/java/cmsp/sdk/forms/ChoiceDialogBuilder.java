/*
 * Wraps an AlertDialog.Builder in a chain of setters for a single-choice list dialog. Title and
 * negative button go straight to the builder. Items, the select listener and the checked index are
 * held in fields and applied only in show, so they can be set in any order before show. A tap on a
 * list entry reports its index to the listener and then dismisses the dialog.
 */
package cmsp.sdk.forms;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cmsp.sdk.util.Action;
import cmsp.sdk.util.Callback;

public class ChoiceDialogBuilder {

    private AlertDialog.Builder builder;
    private AlertDialog dialog = null;
    private CharSequence[] items;
    /**
     * -1 passed to setSingleChoiceItems means no entry starts checked.
     */
    private int checkedItem = -1;
    private Callback<Integer> selectListener;
    private Action cancelListener;

    private ChoiceDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static ChoiceDialogBuilder create(Context context) {
        return new ChoiceDialogBuilder(context);
    }

    public ChoiceDialogBuilder setItems(CharSequence[] items) {
        this.items = items;
        return this;
    }

    public ChoiceDialogBuilder setOnSelectListener(
            Callback<Integer> listener) {
        selectListener = listener;
        return this;
    }


    public ChoiceDialogBuilder setNegativeButton(
            final Action action) {
        // android.R.string.cancel supplies the platform's own Cancel label.
        return setNegativeButton(action, android.R.string.cancel);
    }

    public ChoiceDialogBuilder setNegativeButton(
            final Action action, int textRes) {
        builder.setNegativeButton(textRes,
                new DialogInterface.OnClickListener() {

                    // The AlertDialog closes itself after a builder button is clicked, so the
                    // action does not need to dismiss it.
                    public void onClick(DialogInterface dialog, int which) {
                        if (action != null) {
                            action.run();
                        }
                    }

                });
        return this;
    }

    public ChoiceDialogBuilder setTitle(int title) {
        builder.setTitle(title);
        return this;
    }


    public void show() {
        // Items and listeners stored in fields are read only here, so setting them after show does
        // not change a dialog that is already created.
        builder.setSingleChoiceItems(items, checkedItem,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (selectListener != null) {
                            // which is the zero-based position in items, so tapping the second
                            // entry passes 1.
                            selectListener.onResult(which);
                        }
                        // Dismissing after the listener means the listener runs while the dialog
                        // is still on screen.
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.run();
                }
            }
        });

        dialog = builder.create();
        dialog.show();

    }
}
