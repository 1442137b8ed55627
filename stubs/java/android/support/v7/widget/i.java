// Stand-in for the support library's AppCompatButton under its shrunk name (android.support.v7.widget.i).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class i extends Button
{
	public i(Context context) {
		super(context);
	}

	public i(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
