// Stand-in for the support library's AlertDialog (android.support.v7.app.AlertDialog) and its Builder:
// wrappers of the framework's AlertDialog and AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Not a Dialog subclass, unlike the support library's AlertDialog, so it cannot go where a Dialog
 * is expected, and it draws with the framework dialog's theme instead of AppCompat's.
 */
public class AlertDialog
{
	private final android.app.AlertDialog dialog;

	AlertDialog(android.app.AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() { dialog.show(); }

	public void dismiss() { dialog.dismiss(); }

	public <T extends View> T findViewById(int id) { return dialog.findViewById(id); }

	public static class Builder
	{
		private final android.app.AlertDialog.Builder b;

		public Builder(Context context) {
			b = new android.app.AlertDialog.Builder(context);
		}

		public Context getContext() { return b.getContext(); }

		public Builder setTitle(int title) { b.setTitle(title); return this; }

		public Builder setTitle(CharSequence title) { b.setTitle(title); return this; }

		public Builder setMessage(int message) { b.setMessage(message); return this; }

		public Builder setMessage(CharSequence message) { b.setMessage(message); return this; }

		public Builder setView(View view) { b.setView(view); return this; }

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) { b.setPositiveButton(text, listener); return this; }

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) { b.setPositiveButton(text, listener); return this; }

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) { b.setNegativeButton(text, listener); return this; }

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) { b.setNegativeButton(text, listener); return this; }

		public Builder setSingleChoiceItems(CharSequence[] items, int checked, DialogInterface.OnClickListener listener) {
			b.setSingleChoiceItems(items, checked, listener);
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) { b.setOnCancelListener(listener); return this; }

		public AlertDialog create() { return new AlertDialog(b.create()); }
	}
}
