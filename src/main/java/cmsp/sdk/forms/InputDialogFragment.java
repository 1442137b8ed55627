/*
 * Asks for one line of text in a dialog and passes it to a callback, after optional validation.
 * The setters fill fields before show adds the fragment. onCreateDialog builds an AlertDialog with
 * an input field and a hidden error field. onResume, once the dialog is up, puts its own listeners
 * on the OK and Cancel buttons so that a failed validation can keep it open. The keyboard's editor
 * action clicks OK. Each button dismisses only while the app is in the foreground and the fragment
 * is attached; otherwise it builds a crash report naming the dialog's message.
 */
package cmsp.sdk.forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util2.DeviceInfo;

public class InputDialogFragment extends DialogFragment {

    private Button okButton;
    private EditText inputField;
    /**
     * -1 means no length limit. Any other value installs a LengthFilter of that many characters in
     * onCreateDialog.
     */
    private int maxLength = -1;
    private TextWatcher textWatcher = null;
    private TextView errorText;
    /**
     * When null, OK passes the text to the callback without checking it.
     */
    private InputValidator validator = null;
    private Callback<String> callback = null;
    private Action cancelCallback = null;
    private String defaultText = "";
    private int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * -1 lets onCreateDialog move the cursor after the default text; any other value skips that
     * step.
     */
    private int selectionIndex = -1;

    /**
     * -1 means no message resource. If both this and message are set, the resource is applied
     * second in onCreateDialog and replaces the string.
     */
    private int messageRes = -1;
    private String message = null;

    public InputDialogFragment setCallback(
            Callback<String> callback) {
        this.callback = callback;
        return this;
    }

    public static InputDialogFragment newInstance() {
        return new InputDialogFragment();
    }

    public InputDialogFragment setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        return this;
    }

    public InputDialogFragment setMessage(String value) {
        this.message = value;
        return this;
    }

    /**
     * commit schedules the transaction rather than running it at once, so onCreateDialog runs
     * afterwards and reads the fields set before this call.
     */
    public void show(FragmentActivity screen) {
        FragmentTransaction ft = screen.getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        ft.add(this, "dialog_fragment");
        ft.commit();
    }

    @Override
    public Dialog onCreateDialog(
            Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (message != null) {
            builder.setMessage(message);
        }
        // A second setMessage replaces the first, so a resource id overrides a string message
        // here.
        if (messageRes != -1) {
            builder.setMessage(messageRes);
        }
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        inputField = new EditText(getActivity());
        inputField.setInputType(inputType);

        inputField.setText(defaultText);


        // With a default of "abc", the cursor is placed at 3, after the last character.
        if (selectionIndex == -1 && !TextUtils.isEmpty(defaultText)) {
            inputField.setSelection(defaultText.length());
        }

        if (maxLength != -1) {
            inputField
                    .setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(
                            maxLength)});
        }

        if (textWatcher != null) {
            inputField.addTextChangedListener(textWatcher);
        }
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Any editor action, not just Done, clicks OK. okButton is assigned in onResume, which
        // runs before the user can type.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                okButton.performClick();
                return true;
            }
        });
        linearLayout.addView(inputField);

        // An EditText kept in a TextView field, hidden until validation fails. It then shows the
        // error in red, centred under the input.
        errorText = new EditText(getActivity());
        errorText.setVisibility(View.GONE);
        errorText.setTextColor(Color.RED);
        errorText.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(errorText);
        builder.setView(linearLayout);

        // Null listeners here; the real ones are attached to the buttons in onResume(). getButton returns
        // the buttons only once the dialog is shown. Listeners set directly on the buttons keep a
        // click from closing the dialog by itself, so failed validation leaves it open.
        builder.setPositiveButton(android.R.string.ok, null);

        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows DialogFragment.onStart, which shows the dialog, so getButton returns
        // the buttons here. The listeners are attached again on every resume.
        okButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(okClickListener);
        ((AlertDialog) getDialog())
                .getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                cancelClickListener);
        // The keyboard is requested on each resume, not only on first display.
        DeviceInfo.showKeyboard(getActivity(), inputField);
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The keyboard is hidden before any branch, so it closes even when validation keeps
            // the dialog open.
            DeviceInfo.hideKeyboard(errorText);
            if (callback != null) {
                if (validator != null) {
                    // The validator returns null to accept the text, or an error string. Returning
                    // "Too short" shows that text under the field, and neither the callback nor
                    // dismiss runs.
                    String errorMessage = validator.validate(inputField
                            .getText().toString());
                    if (errorMessage == null) {
                        // The callback runs before dismiss, so it sees the fragment still
                        // attached.
                        callback.onResult(inputField.getText().toString());
                        // Closing is skipped in the background or when getActivity() is null. Instead a
                        // report naming the dialog's message is built.
                        if (AndroidUtils.isAppInForeground() && getActivity() != null) {
                            dismiss();
                        } else {
                            CrashReporter.getInstance().buildReport(new UnknownException(getMessageText()));
                        }
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(errorMessage);
                    }
                } else {
                    callback.onResult(inputField.getText().toString());
                    if (AndroidUtils.isAppInForeground() && getActivity() != null) {
                        dismiss();
                    } else {
                        CrashReporter.getInstance().buildReport(new UnknownException(getMessageText()));
                    }
                }
            } else {
                // With no callback set, OK only closes the dialog.
                if (AndroidUtils.isAppInForeground() && getActivity() != null) {
                    dismiss();
                } else {
                    CrashReporter.getInstance().buildReport(new UnknownException(getMessageText()));
                }
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            DeviceInfo.hideKeyboard(errorText);
            // The cancel action runs before dismiss, and it runs even when dismissing is then
            // skipped.
            if (cancelCallback != null) {
                cancelCallback.run();
            }
            if (AndroidUtils.isAppInForeground() && getActivity() != null) {
                dismiss();
            } else {
                CrashReporter.getInstance().buildReport(new UnknownException(getMessageText()));
            }
        }
    };

    /**
     * Checks the string message first, then the resource. A resource id gives "resource string:"
     * followed by the resource's full name.
     */
    private String getMessageText() {
        String str = "";
        if (message != null) {
            str = message;
        } else if (messageRes != -1) {
            str = "resource string:" + getResources().getResourceName(messageRes);
        } else {
            str = "message is empty and resource id=-1";
        }
        return str;
    }

    /**
     * Subclasses return null for acceptable input. Any non-null string becomes the shown error and
     * keeps the dialog open.
     */
    public static abstract class InputValidator {

        protected abstract String validate(String input);
    }


}
