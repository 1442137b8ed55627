// Stand-in for the support library's PopupMenu (android.support.v7.widget.PopupMenu) on the framework PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu
{
	public interface OnMenuItemClickListener extends android.widget.PopupMenu.OnMenuItemClickListener
	{
	}

	public PopupMenu(Context context, View anchor) {
		super(context, anchor);
	}
}
