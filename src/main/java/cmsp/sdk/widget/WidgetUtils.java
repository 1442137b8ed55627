package cmsp.sdk.widget;

import cmsp.sdk.util2.ScreenUtils;

public class WidgetUtils {
	/**
	 * Number of grid columns of the given item width (in dp) that fit the screen width, at least
	 * one. For example, a 1080 px wide screen at density 3 fits 2 columns of 128 dp (384 px).
	 */
	public static int columnsFor(int itemWidthDp) {
		int columns = ScreenUtils.getScreenSize().width / ScreenUtils.dpToPxRounded(itemWidthDp);
		return Math.max(1, columns);
	}
}
