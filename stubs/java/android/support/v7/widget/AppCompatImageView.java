// Stand-in for the support library's AppCompatImageView (android.support.v7.widget.AppCompatImageView).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain framework ImageView: no AppCompat image tinting.
 */
public class AppCompatImageView extends ImageView
{
	public AppCompatImageView(Context context) {
		super(context);
	}

	public AppCompatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
