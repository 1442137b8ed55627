// Stand-in for the support library's FragmentManager (android.support.v4.app.FragmentManager), real
// name: a wrapper of the framework's android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager
{
	protected final android.app.FragmentManager fm;

	public FragmentManager(android.app.FragmentManager fm) {
		this.fm = fm;
	}

	public int getBackStackEntryCount() { return fm.getBackStackEntryCount(); }

	public android.app.FragmentManager.BackStackEntry getBackStackEntryAt(int index) {
		return fm.getBackStackEntryAt(index);
	}

	public Fragment findFragmentByTag(String tag) {
		return (Fragment) fm.findFragmentByTag(tag);
	}
}
