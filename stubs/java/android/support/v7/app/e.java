// Stand-in for the support library's AppCompatActivity under its shrunk name (android.support.v7.app.e):
// the toolbar becomes the framework action bar (the activity theme must be a NoActionBar one).
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class e extends android.support.v4.app.FragmentActivity
{
	// setSupportActionBar
	public void a(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
