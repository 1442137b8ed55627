// Stand-in for the support library's ActionBarDrawerToggle under its shrunk name (android.support.v7.app.b_2).
// Puts the first commit's DrawerArrowDrawable (android.support.v7.d.a.b_2) in the toolbar's navigation
// slot, morphs it with the drawer's slide, and opens or closes the drawer when the icon is tapped.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class b_2 implements DrawerLayout.DrawerListener
{
	private final DrawerLayout drawerLayout;
	private final android.support.v7.d.a.b_2 arrow;
	private final Toolbar toolbar;
	private final int openDescription, closeDescription;

	public b_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes,
			int closeDrawerContentDescRes) {
		this.drawerLayout = drawerLayout;
		this.arrow = new android.support.v7.d.a.b_2(toolbar.getContext());
		this.toolbar = toolbar;
		this.openDescription = openDrawerContentDescRes;
		this.closeDescription = closeDrawerContentDescRes;
		toolbar.setNavigationIcon(arrow);
		toolbar.setNavigationContentDescription(openDrawerContentDescRes);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View drawer = b_2.this.drawerLayout.findDrawer();
				if (drawer == null) return;
				if (b_2.this.drawerLayout.j(drawer)) b_2.this.drawerLayout.i(drawer);
				else b_2.this.drawerLayout.openDrawer(drawer);
			}
		});
	}

	// syncState
	public void a() {
		View drawer = drawerLayout.findDrawer();
		arrow.c(drawer != null && drawerLayout.j(drawer) ? 1f : 0f);
	}

	// onDrawerSlide
	@Override
	public void a(View drawerView, float slideOffset) {
		arrow.c(Math.min(1f, Math.max(0f, slideOffset)));
	}

	// onDrawerOpened
	@Override
	public void a(View drawerView) {
		arrow.c(1f);
		toolbar.setNavigationContentDescription(closeDescription);
	}

	// onDrawerClosed
	@Override
	public void b(View drawerView) {
		arrow.c(0f);
		toolbar.setNavigationContentDescription(openDescription);
	}

	// onDrawerStateChanged
	@Override
	public void a(int newState) {
	}
}
