/*
 * Shows a contact form with name, mail and message fields and sends it as feedback. newInstance
 * stores the name and mail in the arguments bundle. onCreateView reads them back into the editors
 * and wires the OK button to submitListener. On click, all three fields are trimmed; if none is
 * empty, the body is built from the typed text plus a key/value dump of app settings, user params
 * and device info. A ContactUsRequest is then sent while a progress dialog shows, and its
 * callbacks close that dialog.
 */
package cmsp.sdk.forms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cmsp.arvixe.api.FeedbackRequest;
import cmsp.arvixe.api.ServerUrls;
import cmsp.arvixe.net.ApiCallback;
import cmsp.arvixe.net.ApiRequest;
import cmsp.arvixe.net.ContactUsRequest;
import cmsp.arvixe.net.ContactUsRequest.ContactUsBody;
import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds.LayoutIds;
import cmsp.sdk.ResourceIds.StringIds;
import cmsp.sdk.ResourceIds.ViewIds;
import cmsp.sdk.exception.TaskException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Constants;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.AppSettings;
import cmsp.sdk.util2.DeviceInfo;
import cmsp.sdk.util2.StringUtils;
import cmsp.sdk.widget.FrameFlatButton;
import cmsp.sdk.widget.LabelEditor;

import java.util.ArrayList;
import java.util.List;

public class ContactUsFragment extends Fragment {

    private LabelEditor nameEditor;
    private LabelEditor mailEditor;
    private LabelEditor contentEditor;
    private FrameFlatButton okButton;

    /**
     * The same fixed tag string is returned for every instance.
     */
    public static String getFragmentTag() {
        return "ContactUsFragment";
    }

    /**
     * The "UserName" and "UserMail" keys must match the ones read in onCreateView.
     */
    public static ContactUsFragment newInstance(String userName, String userMail) {
        Bundle args = new Bundle();
        args.putString("UserName", userName);
        args.putString("UserMail", userMail);
        ContactUsFragment f = new ContactUsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If any step throws, the error is reported and the method returns whatever was inflated
        // so far, or null when inflation itself failed.
        View view = null;
        try {
            view = inflater.inflate(LayoutIds.contact_us_fragment, container, false);
            nameEditor = (LabelEditor) view.findViewById(ViewIds.contact_us_fragment_name);
            mailEditor = (LabelEditor) view.findViewById(ViewIds.contact_us_fragment_mail);
            contentEditor = (LabelEditor) view.findViewById(ViewIds.contact_us_fragment_content);
            okButton = (FrameFlatButton) view.findViewById(ViewIds.contact_us_fragment_ok);
            // A fragment created without newInstance has no arguments bundle, and the resulting
            // exception lands in the catch below.
            Bundle args = getArguments();
            nameEditor.setEditText(args.getString("UserName"));
            mailEditor.setEditText(args.getString("UserMail"));
            okButton.setOnClickListener(submitListener);
        } catch (Exception e) {
            CrashReporter.getInstance().report(e);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        // Kept in a field so that the request callbacks, which run later, can dismiss the dialog
        // this click opened.
        private ProgressHelper progress;

        @Override
        public void onClick(View v) {
            try {
                String userName = nameEditor.getEditText().trim();
                String userMail = mailEditor.getEditText().trim();
                String userContent = contentEditor.getEditText().trim();
                // If any field is empty after trimming, the click does nothing: no dialog, no
                // request.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userMail) && !TextUtils.isEmpty(userContent)) {
                    // A raw list is used because it mixes settings, separator Pairs, user params
                    // and device info. toKeyValueLines formats them in insertion order.
                    List items = new ArrayList<>();
                    items.addAll(AppSettings.getInstance().getAllSettings());
                    // This Pair, a line break key with fifty '=' characters, draws a divider
                    // between the settings block and the user params in the formatted text.
                    items.add(new Pair(
                            Constants.LINE_SEPARATOR,
                            StringUtils.repeatChar('=', 50)
                    ));
                    items.addAll(ServerUrls.getUser().getParams());
                    items.add(new Pair(
                            Constants.LINE_SEPARATOR,
                            StringUtils.repeatChar('=', 50)
                    ));
                    // Passing items.size() as the index appends the device info at the end, after
                    // the second divider.
                    items.addAll(items.size(), DeviceInfo.collectDeviceInfo());

                    // The body is the user's text, a line break, fifty '*' characters, another
                    // line break, then the key/value lines. Typing "Hi" gives "Hi", a row of
                    // stars, then the settings dump.
                    String message = userContent
                            + Constants.LINE_SEPARATOR
                            + StringUtils.repeatChar('*', 50)
                            + Constants.LINE_SEPARATOR
                            + StringUtils.toKeyValueLines(items);
                    // getContext is read at click time, so the dialog attaches to the fragment's
                    // current host.
                    progress = new ProgressHelper(getContext());
                    progress.show(StringIds.processing_waiting);
                    FeedbackRequest feedbackRequest = new FeedbackRequest(userName, userMail, message);
                    ContactUsBody contactUsBody = ContactUsBody.create(feedbackRequest);
                    ContactUsRequest req = new ContactUsRequest(contactUsBody);
                    req.setCallback(new ApiCallback() {

                        @Override
                        public void onSuccess(ApiRequest request) {

                            progress.dismiss();
                            // Only the message field is cleared, so name and mail stay filled for
                            // a further message.
                            contentEditor.setEditText("");
                            AndroidUtils.showToast(StringIds.process_completed, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onError(ApiRequest request, Exception ex) {
                            progress.dismiss();
                            // The toast shows the exception's own message text.
                            AndroidUtils.showToast(ex.getMessage(), Toast.LENGTH_SHORT);
                            // TaskException wraps both the request and the error, so the report
                            // carries both.
                            CrashReporter.getInstance().report(new TaskException(request, ex));
                        }
                    }).execute();

                }

            } catch (Exception e) {
                // Catches failures while reading the fields, building the body or starting the
                // request; errors from the request itself arrive in onError instead.
                CrashReporter.getInstance().report(e);
            }
        }
    };

}
