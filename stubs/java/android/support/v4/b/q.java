// Stand-in for the support library's FragmentActivity under its shrunk name (android.support.v4.b.q),
// on the framework's Activity. Overrides no lifecycle method.
package android.support.v4.b;

import android.app.Activity;

public class q extends Activity
{
	private u fragments;

	// getSupportFragmentManager
	public u e() {
		if (fragments == null) fragments = new u(getFragmentManager());
		return fragments;
	}
}
