// Stand-in for the support library's DialogFragment (android.support.v4.app.DialogFragment).
// A fragment that owns a Dialog: made by onCreateDialog once the activity is there, shown while the
// fragment is started, removed with the fragment when dismissed or cancelled.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
	private Dialog dialog;
	private boolean dismissed;
	private boolean viewDestroyed;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}

	public Dialog getDialog() { return dialog; }

	// Closes the dialog and removes this fragment.
	public void dismiss() {
		if (dismissed) return;
		dismissed = true;
		if (dialog != null) dialog.dismiss();
		if (getFragmentManager() != null)
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dismissed = false;
		viewDestroyed = false;
		dialog = onCreateDialog(savedInstanceState);
		View view = getView();
		if (view != null) dialog.setContentView(view);
		dialog.setOwnerActivity(getActivity());
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (dialog != null) dialog.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (dialog != null) dialog.hide();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dialog != null) {
			viewDestroyed = true;
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onCancel(DialogInterface di) {
	}

	@Override
	public void onDismiss(DialogInterface di) {
		if (!viewDestroyed) dismiss();
	}
}
