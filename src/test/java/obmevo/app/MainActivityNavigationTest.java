package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's navigation on the support-library stand-in: the drawer opens from its toolbar
 * toggle, a screen shown through showFragment is on screen with its options menu, Back pops it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNavigationTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void drawerToggleFragmentsAndBack() throws Exception {
		AppSettings.getInstance().setLoginFacebookId("100000000000000");
		AppSettings.getInstance().setProfile(new User(new JSONObject(
				"{\"id\":\"100000000000000\",\"name\":\"Alex Sample\",\"gender\":\"male\"}")));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();

		// the drawer opens when the toolbar's navigation icon (the drawer arrow) is tapped
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View panel = activity.findViewById(R.id.main_drawer);
		ImageButton toggle = null;
		for (int i = 0; i < activity.getToolbar().getChildCount(); i++)
			if (activity.getToolbar().getChildAt(i) instanceof ImageButton)
				toggle = (ImageButton) activity.getToolbar().getChildAt(i);
		assertNotNull(toggle);
		assertFalse(drawer.isDrawerOpen(panel));
		toggle.performClick();
		idle();
		assertTrue(drawer.isDrawerOpen(panel));

		// the albums screen is shown at start, with its sort menu in the toolbar
		FragmentManager fragments = activity.getSupportFragmentManager();
		Fragment albums = fragments.findFragmentByTag(AlbumsFragment.fragmentName());
		assertNotNull(albums);
		assertTrue(albums.isVisible());
		assertNotNull(activity.getToolbar().getMenu().findItem(R.id.menu_sort_by_like));
		assertEquals(1, fragments.getBackStackEntryCount());

		// its own row tapped again keeps it on screen
		ListView menu = (ListView) activity.findViewById(R.id.main_menu_list);
		menu.performItemClick(null, 0, 0);
		idle();
		assertTrue(albums.isVisible());

		// a drawer row shows another screen over it and closes the drawer
		toggle.performClick();
		idle();
		menu.performItemClick(null, 1, 1);
		idle();
		assertFalse(drawer.isDrawerOpen(panel));
		assertEquals(3, fragments.getBackStackEntryCount());
		Fragment photos = fragments.findFragmentByTag(MyPhotosFragment.getFragmentName());
		assertTrue(photos.isVisible());
		assertTrue(albums.isHidden());

		// Back pops it and the albums screen returns
		activity.onBackPressed();
		idle();
		assertEquals(2, fragments.getBackStackEntryCount());
		assertFalse(photos.isAdded());
		assertTrue(albums.isVisible());
	}
}
