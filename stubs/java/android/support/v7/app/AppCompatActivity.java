// Stand-in for the support library's AppCompatActivity (android.support.v7.app.AppCompatActivity): the
// toolbar becomes the framework action bar (the activity theme must be a NoActionBar one).
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends android.support.v4.app.FragmentActivity
{
	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
