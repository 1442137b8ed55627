// Stand-in for the support library's FragmentManager under its shrunk name (android.support.v4.b.u),
// over the framework's fragment manager.
package android.support.v4.b;

import android.app.FragmentManager;

public class u extends android.support.v4.app.FragmentManager
{
	// OnBackStackChangedListener
	public interface c
	{
		// onBackStackChanged
		void a();
	}

	public u(FragmentManager fm) {
		super(fm);
	}

	// beginTransaction
	public z a() { return new z(fm.beginTransaction()); }

	// findFragmentByTag
	public p a(String tag) { return (p) fm.findFragmentByTag(tag); }

	// addOnBackStackChangedListener
	public void a(final c listener) {
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				listener.a();
			}
		});
	}

	// popBackStack
	public void b() { fm.popBackStack(); }

	// getBackStackEntryCount
	public int d() { return fm.getBackStackEntryCount(); }
}
