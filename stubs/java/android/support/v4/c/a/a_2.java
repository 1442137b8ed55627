// Stand-in for the support library's DrawableCompat under its shrunk name (android.support.v4.c.a.a_2).
package android.support.v4.c.a;

import android.graphics.drawable.Drawable;

public class a_2
{
	// getLayoutDirection
	public static int g(Drawable drawable) {
		return drawable.getLayoutDirection();
	}
}
