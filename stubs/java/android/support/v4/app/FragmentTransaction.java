// Stand-in for the support library's FragmentTransaction (android.support.v4.app.FragmentTransaction),
// a wrapper of the framework's FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction
{
	private final android.app.FragmentTransaction t;

	// Ops run together, as the support library's do: a fragment hidden and shown again in one
	// transaction stays shown, where the framework would end its hide animator after the show.
	public FragmentTransaction(android.app.FragmentTransaction t) {
		this.t = t.setReorderingAllowed(true);
	}

	public FragmentTransaction setCustomAnimations(int enter, int exit) { t.setCustomAnimations(enter, exit); return this; }

	public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
		t.setCustomAnimations(enter, exit, popEnter, popExit);
		return this;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		t.add(containerViewId, fragment, tag);
		return this;
	}

	public FragmentTransaction add(Fragment fragment, String tag) { t.add(fragment, tag); return this; }

	public FragmentTransaction addToBackStack(String name) { t.addToBackStack(name); return this; }

	public FragmentTransaction hide(Fragment fragment) { t.hide(fragment); return this; }

	public FragmentTransaction show(Fragment fragment) { t.show(fragment); return this; }

	public int commit() { return t.commit(); }

	public int commitAllowingStateLoss() { return t.commitAllowingStateLoss(); }
}
