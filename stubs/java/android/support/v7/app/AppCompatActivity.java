// Stand-in for the support library's AppCompatActivity (android.support.v7.app.AppCompatActivity), real name.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends e
{
	public void setSupportActionBar(Toolbar toolbar) {
		a(toolbar);
	}
}
