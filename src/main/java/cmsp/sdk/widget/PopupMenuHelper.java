package cmsp.sdk.widget;

import android.widget.PopupMenu;

public class PopupMenuHelper {
	/**
	 * Shows or hides the item icons of the popup's menu; by default a popup menu shows none.
	 */
	public static void setForceShowIcon(PopupMenu popup, boolean show) {
		popup.setForceShowIcon(show);
	}
}
