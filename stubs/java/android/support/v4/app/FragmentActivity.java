// Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity), on the
// framework's Activity. Overrides no lifecycle method.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity
{
	private FragmentManager fragments;

	public FragmentManager getSupportFragmentManager() {
		if (fragments == null) fragments = new FragmentManager(getFragmentManager());
		return fragments;
	}
}
