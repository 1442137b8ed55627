// Stand-in for the support library's DialogFragment under its shrunk name (android.support.v4.b.o).
// A fragment that owns a Dialog: made by c(Bundle) once the activity is there, shown while the
// fragment is started, removed with the fragment when dismissed or cancelled.
package android.support.v4.b;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class o extends p implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
	private Dialog dialog;
	private boolean dismissed;
	private boolean viewDestroyed;

	// onCreateDialog
	public Dialog c(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}

	// getDialog
	public Dialog b() { return dialog; }

	// dismiss: closes the dialog and removes this fragment
	public void a() {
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
		dialog = c(savedInstanceState);
		View view = getView();
		if (view != null) dialog.setContentView(view);
		dialog.setOwnerActivity(getActivity());
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
	}

	// onStart
	@Override
	public void e() {
		super.e();
		if (dialog != null) dialog.show();
	}

	// onStop
	@Override
	public void f() {
		super.f();
		if (dialog != null) dialog.hide();
	}

	// onDestroyView
	@Override
	public void g() {
		super.g();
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
		if (!viewDestroyed) a();
	}
}
