// Stand-in for the support library's ActionBarDrawerToggle (android.support.v7.app.ActionBarDrawerToggle).
// Puts the DrawerArrowDrawable in the toolbar's navigation slot, morphs it with the drawer's slide, and
// opens or closes the drawer when the icon is tapped.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener
{
	private final DrawerLayout drawerLayout;
	private final DrawerArrowDrawable arrow;
	private final Toolbar toolbar;
	private final int openDescription, closeDescription;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes,
			int closeDrawerContentDescRes) {
		this.drawerLayout = drawerLayout;
		this.arrow = new DrawerArrowDrawable(toolbar.getContext());
		this.toolbar = toolbar;
		this.openDescription = openDrawerContentDescRes;
		this.closeDescription = closeDrawerContentDescRes;
		toolbar.setNavigationIcon(arrow);
		toolbar.setNavigationContentDescription(openDrawerContentDescRes);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the support library, whose toggle checks the start drawer's visibility
				// and honours its lock mode, this stub flips whatever findDrawer returns by
				// isDrawerOpen alone and ignores locks; with no drawer the tap does nothing.
				View drawer = ActionBarDrawerToggle.this.drawerLayout.findDrawer();
				if (drawer == null) return;
				if (ActionBarDrawerToggle.this.drawerLayout.isDrawerOpen(drawer)) ActionBarDrawerToggle.this.drawerLayout.closeDrawer(drawer);
				else ActionBarDrawerToggle.this.drawerLayout.openDrawer(drawer);
			}
		});
	}

	public void syncState() {
		View drawer = drawerLayout.findDrawer();
		arrow.setProgress(drawer != null && drawerLayout.isDrawerOpen(drawer) ? 1f : 0f);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		arrow.setProgress(Math.min(1f, Math.max(0f, slideOffset)));
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		arrow.setProgress(1f);
		toolbar.setNavigationContentDescription(closeDescription);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		arrow.setProgress(0f);
		toolbar.setNavigationContentDescription(openDescription);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
