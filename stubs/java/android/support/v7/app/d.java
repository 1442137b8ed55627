// Stand-in for the support library's AlertDialog under its shrunk name (android.support.v7.app.d) and
// its Builder (d.a_2): wrappers of the framework's AlertDialog and AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d
{
	private final AlertDialog dialog;

	d(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() { dialog.show(); }

	public void dismiss() { dialog.dismiss(); }

	public <T extends View> T findViewById(int id) { return dialog.findViewById(id); }

	public static class a_2
	{
		private final AlertDialog.Builder b;

		public a_2(Context context) {
			b = new AlertDialog.Builder(context);
		}

		// getContext
		public Context a() { return b.getContext(); }

		// setTitle
		public a_2 a(int title) { b.setTitle(title); return this; }

		public a_2 a(CharSequence title) { b.setTitle(title); return this; }

		// setMessage
		public a_2 b(int message) { b.setMessage(message); return this; }

		public a_2 b(CharSequence message) { b.setMessage(message); return this; }

		// setView
		public a_2 b(View view) { b.setView(view); return this; }

		// setPositiveButton
		public a_2 a(int text, DialogInterface.OnClickListener listener) { b.setPositiveButton(text, listener); return this; }

		public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) { b.setPositiveButton(text, listener); return this; }

		// setNegativeButton
		public a_2 b(int text, DialogInterface.OnClickListener listener) { b.setNegativeButton(text, listener); return this; }

		public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) { b.setNegativeButton(text, listener); return this; }

		// setSingleChoiceItems
		public a_2 a(CharSequence[] items, int checked, DialogInterface.OnClickListener listener) {
			b.setSingleChoiceItems(items, checked, listener);
			return this;
		}

		// setOnCancelListener
		public a_2 a(DialogInterface.OnCancelListener listener) { b.setOnCancelListener(listener); return this; }

		// create
		public d b() { return new d(b.create()); }
	}
}
