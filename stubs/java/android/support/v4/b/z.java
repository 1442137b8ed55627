// Stand-in for the support library's FragmentTransaction under its shrunk name (android.support.v4.b.z),
// a wrapper of the framework's FragmentTransaction.
package android.support.v4.b;

import android.app.FragmentTransaction;

public class z
{
	private final FragmentTransaction t;

	// Ops run together, as the support library's do: a fragment hidden and shown again in one
	// transaction stays shown, where the framework would end its hide animator after the show.
	public z(FragmentTransaction t) {
		this.t = t.setReorderingAllowed(true);
	}

	// setCustomAnimations(enter, exit)
	public z a(int enter, int exit) { t.setCustomAnimations(enter, exit); return this; }

	// setCustomAnimations(enter, exit, popEnter, popExit)
	public z a(int enter, int exit, int popEnter, int popExit) {
		t.setCustomAnimations(enter, exit, popEnter, popExit);
		return this;
	}

	// add(containerViewId, fragment, tag)
	public z a(int containerViewId, p fragment, String tag) { t.add(containerViewId, fragment, tag); return this; }

	// add(fragment, tag)
	public z a(p fragment, String tag) { t.add(fragment, tag); return this; }

	// addToBackStack
	public z a(String name) { t.addToBackStack(name); return this; }

	// hide
	public z b(p fragment) { t.hide(fragment); return this; }

	// show
	public z c(p fragment) { t.show(fragment); return this; }

	// commit
	public int c() { return t.commit(); }

	// commitAllowingStateLoss
	public int d() { return t.commitAllowingStateLoss(); }
}
