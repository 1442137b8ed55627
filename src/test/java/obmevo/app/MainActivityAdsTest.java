package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.sdk.ads.BannerAd;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The main screen's ads and analytics on the AdMob and Flurry stand-ins: the banner shows once
 * loaded, a drawer row logs its event, and the interstitial counters reset as checkInterstitial
 * describes (the defaults: 10 photo views, 5 sort clicks, 3 friend selections).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
	private MainActivity activity;
	private final AppSettings settings = AppSettings.getInstance();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Before
	public void setUp() throws Exception {
		settings.setLoginFacebookId("100000000000000");
		settings.setProfile(new User(new JSONObject(
				"{\"id\":\"100000000000000\",\"name\":\"Alex Sample\",\"gender\":\"male\"}")));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@Test
	public void bannerShowsAndDrawerRowIsLogged() {
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.ads_banner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());

		ListView menu = (ListView) activity.findViewById(R.id.main_menu_list);
		menu.performItemClick(null, 1, 1);
		idle();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logged |= item.msg.startsWith("event Open_My_Photos");
		}
		assertTrue(logged);
	}

	@Test
	public void aFailedBannerIsNotReloadedAfterItIsDestroyed() throws Exception {
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.ads_banner);
		Field listener = AdView.class.getDeclaredField("adListener");
		listener.setAccessible(true);
		((AdListener) listener.get(banner.getChildAt(0))).onAdFailedToLoad(0);
		Field bannerAd = MainActivity.class.getDeclaredField("adBanner");
		bannerAd.setAccessible(true);
		((BannerAd) bannerAd.get(activity)).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void interstitialCountersResetAtTheirThresholds() {
		for (int i = 0; i < 10; i++) {
			settings.incrementAdsViewPhotoCount();
		}
		for (int i = 0; i < 5; i++) {
			settings.incrementAdsClickSortCount();
		}
		settings.incrementAdsSelectFriendCount();

		// the photo-view branch comes first and resets only its own counter
		activity.checkInterstitial();
		assertEquals(0, settings.getAdsViewPhotoCount());
		assertEquals(5, settings.getAdsClickSortCount());
		assertEquals(1, settings.getAdsSelectFriendCount());

		// the shown ad is used up: until the next one has loaded nothing resets
		activity.checkInterstitial();
		assertEquals(5, settings.getAdsClickSortCount());
		idle();

		// the sort branch resets the sort and the friend counters together
		activity.checkInterstitial();
		assertEquals(0, settings.getAdsClickSortCount());
		assertEquals(0, settings.getAdsSelectFriendCount());
		idle();

		// below its threshold a counter keeps growing; at it, the friend branch resets both
		settings.incrementAdsSelectFriendCount();
		settings.incrementAdsSelectFriendCount();
		settings.incrementAdsClickSortCount();
		activity.checkInterstitial();
		assertEquals(2, settings.getAdsSelectFriendCount());
		settings.incrementAdsSelectFriendCount();
		activity.checkInterstitial();
		assertEquals(0, settings.getAdsSelectFriendCount());
		assertEquals(0, settings.getAdsClickSortCount());
	}
}
