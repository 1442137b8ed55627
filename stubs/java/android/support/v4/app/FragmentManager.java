// Stand-in for the support library's FragmentManager (android.support.v4.app.FragmentManager): a wrapper
// of the framework's android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager
{
	public interface OnBackStackChangedListener
	{
		void onBackStackChanged();
	}

	/**
	 * Fragments and the back stack live in the activity's framework FragmentManager, whereas the
	 * support library keeps its own manager, separate from the framework's.
	 */
	protected final android.app.FragmentManager fm;

	public FragmentManager(android.app.FragmentManager fm) {
		this.fm = fm;
	}

	public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm.beginTransaction()); }

	public Fragment findFragmentByTag(String tag) {
		return (Fragment) fm.findFragmentByTag(tag);
	}

	public void addOnBackStackChangedListener(final OnBackStackChangedListener listener) {
		fm.addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				listener.onBackStackChanged();
			}
		});
	}

	public void popBackStack() { fm.popBackStack(); }

	public int getBackStackEntryCount() { return fm.getBackStackEntryCount(); }

	public android.app.FragmentManager.BackStackEntry getBackStackEntryAt(int index) {
		return fm.getBackStackEntryAt(index);
	}
}
