/*
 * Drives three UI pieces in Robolectric. The input dialog must pass on the edited text once on IME
 * Done, close, and remove its fragment. A LabelEditor must keep its action handler after being
 * removed and re-added. The uncaughtDialog crash screen must show its text in a scrolling dialog,
 * copy it with the negative button, and start LoginActivity with the positive button. Each dialog
 * is reached through ShadowAlertDialog.getLatestAlertDialog after the main looper has run its
 * pending work.
 */
package cmsp.sdk.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cmsp.obmevo.ii.R;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.Callback;
import cmsp.sdk.widget.LabelEditor;

import java.util.ArrayList;
import java.util.List;

import obmevo.app.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The text-input dialog, the labelled editor's IME action and the crash screen's scrolling text
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void inputDialogHandsTheTypedTextOnWhenDoneIsPressed() {
		// setup takes the activity to resumed, so a dialog can be shown from it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<String> results = new ArrayList<String>();
		InputDialogFragment dialog = InputDialogFragment.newInstance()
				.setMessage("Paste Facebook Id")
				.setDefaultText("100000000000000")
				.setCallback(new Callback<String>() {
					@Override
					public void onResult(String text) {
						results.add(text);
					}
				});
		dialog.show(host);
		// Running the main looper lets the fragment transaction finish, so the AlertDialog exists
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Paste Facebook Id", shadowOf(shown).getMessage().toString());
		// The EditText is expected as child 0 of the dialog's custom view.
		EditText field = (EditText) ((ViewGroup) shadowOf(shown).getView()).getChildAt(0);
		assertEquals("100000000000000", field.getText().toString());
		field.setText("100000000000042");
		// Done is sent from the keyboard action, not a button, and that alone must deliver the
		// text and close the dialog.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, results.size());
		assertEquals("100000000000042", results.get(0));
		assertFalse(shown.isShowing());
		// The fragment is looked up under "dialog_fragment" in the framework fragment manager and
		// must be gone.
		assertNull(host.getFragmentManager().findFragmentByTag("dialog_fragment"));
	}

	@Test
	public void labelEditorStillRunsItsActionHandlerAfterBeingDetachedAndReattached() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<String> results = new ArrayList<String>();
		LabelEditor editor = new LabelEditor(host);
		editor.setActionHandler(new Action() {
			@Override
			public void run() {
				results.add("done");
			}
		});
		FrameLayout parent = new FrameLayout(host);
		host.setContentView(parent);
		// Adding, removing and adding again detaches and reattaches the editor before the action
		// is sent.
		parent.addView(editor);
		parent.removeView(editor);
		parent.addView(editor);
		((EditText) editor.findViewById(R.id.label_editor_editor)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Exactly one call shows that the handler is still set after reattaching and that it ran
		// only once.
		assertEquals(1, results.size());
	}

	@Test
	public void crashScreenShowsTheCrashTextToCopyAndRestartsTheApp() {
		// The crash text is passed in the EXTRA_CRASHED_MESSAGE extra.
		Intent crashed = new Intent(RuntimeEnvironment.getApplication(), uncaughtDialog.class);
		crashed.putExtra("EXTRA_CRASHED_MESSAGE", "Sorry, the app stopped.");
		uncaughtDialog screen = Robolectric.buildActivity(uncaughtDialog.class, crashed).setup().get();

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The text view is expected as the only child of the dialog's ScrollView.
		TextView text = (TextView) ((ScrollView) shadowOf(shown).getView()).getChildAt(0);
		assertEquals("Sorry, the app stopped.", text.getText().toString());
		// The negative button copies the text, which is read back from the clipboard below.
		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Sorry, the app stopped.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// A fresh screen is built for the positive button, so the restart is checked on a new
		// instance.
		screen = Robolectric.buildActivity(uncaughtDialog.class, crashed).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// The shadow records the intent the screen started, which must target LoginActivity.
		Intent restart = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
	}
}
