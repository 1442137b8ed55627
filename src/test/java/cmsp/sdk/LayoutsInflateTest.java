/*
 * Inflates layouts with the app theme and checks what the code expects of them. Every layout in
 * R.layout must inflate. Listed views must exist under their ids and be of the listed classes.
 * Parent and child structure, the viewer's position text and some drawables must have the form the
 * code relies on. Failures are collected into lists and reported together in one assertion, so one
 * run shows every problem.
 */
package cmsp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cmsp.obmevo.ii.R;

/**
 * Every layout inflates with the app theme, and the views the code looks up are in the layouts it
 * looks them up in, of the classes it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

	/**
	 * Wrapped in AppTheme so that theme attributes in the layouts resolve as they do in the app.
	 */
	private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

	private View inflate(int layout) {
		// A FrameLayout is passed as parent only so the root's layout params are built. With
		// attachToRoot false, the returned view is the layout's own root.
		return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		List<String> failed = new ArrayList<>();
		// Reads every public field of R.layout by reflection, so layouts added later are checked
		// without editing the test.
		for (Field field : R.layout.class.getFields()) {
			try {
				assertNotNull(inflate(field.getInt(null)));
			} catch (Throwable t) {
				failed.add(field.getName() + ": " + t);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}

	// layout -> "id:class" pairs as the code finds and casts them
	private static final Object[][] LOOKUPS = {
		{R.layout.activity_login, "app_info_icon:android.widget.ImageView", "app_info_name:android.widget.TextView",
			"activity_login_sign_in:cmsp.sdk.widget.FrameFlatButton", "activity_login_set_test_token:cmsp.sdk.widget.FrameFlatButton",
			"activity_login_wait:android.widget.ProgressBar", "activity_login_privacy_policy:android.widget.TextView"},
		{R.layout.activity_main, "drawer_layout:android.support.v4.widget.DrawerLayout", "main_drawer:android.widget.LinearLayout",
			"main_menu_list:android.widget.ListView", "toolbar:android.support.v7.widget.Toolbar",
			"toolbar_customer:android.widget.LinearLayout", "main_content:android.view.ViewGroup", "ads_banner:android.widget.LinearLayout"},
		{R.layout.activity_user_list, "toolbar:android.support.v7.widget.Toolbar", "toolbar_customer:android.widget.LinearLayout",
			"list_user:android.widget.ListView", "ads_banner:android.widget.LinearLayout"},
		{R.layout.activity_photo_viewer, "view_photo_pager:cmsp.sdk.widget.ImagePager",
			"view_photo_slider:com.daimajia.slider.library.SliderLayout", "tool_bar:android.widget.LinearLayout",
			"view_position:android.widget.TextView", "view_total:android.widget.TextView", "image_roate:android.widget.ImageView",
			"open_facebook:android.widget.ImageView", "back:android.view.View"},
		{R.layout.activity_photo_editor, "view_photo:com.github.chrisbanes.photoview.PhotoView",
			"format_layout:cmsp.sdk.widget.ViewDragLayout", "params_list:android.widget.LinearLayout",
			"stack_list:android.widget.LinearLayout", "list_format:android.widget.LinearLayout", "menu_more:android.widget.ImageView"},
		{R.layout.fragment_option, "enable_notification_sound:android.widget.CheckBox",
			"download_apk_progress:android.widget.ProgressBar", "fragment_option_test_layout:android.widget.LinearLayout"},
		{R.layout.create_album_dialog, "create_album_title:cmsp.sdk.widget.LabelEditor", "text_message:android.widget.TextView"},
		{R.layout.contact_us_fragment, "contact_us_fragment_content:cmsp.sdk.widget.LabelEditor",
			"contact_us_fragment_ok:cmsp.sdk.widget.FrameFlatButton"},
		{R.layout.web_viewer_activity, "web_viewer:android.webkit.WebView", "web_viewer_btn_next:android.widget.ImageButton",
			"layout_ads_banner:android.widget.LinearLayout"},
		{R.layout.video_viewer_activity, "video_viewer:android.widget.VideoView", "layout_ads_banner:android.widget.LinearLayout"},
	};

	@Test
	public void viewsTheCodeLooksUpAreThere() throws Exception {
		List<String> missing = new ArrayList<>();
		for (Object[] entry : LOOKUPS) {
			// entry[0] is the layout id, and each later element is an "id:class" pair.
			View root = inflate((Integer) entry[0]);
			for (int i = 1; i < entry.length; i++) {
				String[] pair = ((String) entry[i]).split(":");
				// An id name that R.id lacks throws NoSuchFieldException, which fails the whole
				// test instead of being added to missing.
				int id = R.id.class.getField(pair[0]).getInt(null);
				// The root itself counts when it carries the id.
				View view = root.getId() == id ? root : root.findViewById(id);
				// isInstance accepts subclasses of the listed class. A class name that cannot be
				// loaded makes Class.forName throw.
				if (view == null || !Class.forName(pair[1]).isInstance(view)) {
					// Produces entries such as "activity_main/main_content:android.view.ViewGroup
					// is null".
					missing.add(context.getResources().getResourceEntryName((Integer) entry[0]) + "/" + entry[i] + " is " + view);
				}
			}
		}
		assertTrue(missing.toString(), missing.isEmpty());
	}

	@Test
	public void layoutStructureTheCodeReliesOn() {
		// the editor finds format_layout through the LinearLayout parents of tool_bar and stack_layout,
		// and centres child 0 of format_layout through LinearLayout params
		View editor = inflate(R.layout.activity_photo_editor);
		// Both tool_bar and stack_layout must sit directly in a LinearLayout that also contains
		// format_layout.
		for (int id : new int[]{R.id.tool_bar, R.id.stack_layout}) {
			ViewGroup parent = (ViewGroup) editor.findViewById(id).getParent();
			assertTrue(parent instanceof LinearLayout);
			assertNotNull(parent.findViewById(R.id.format_layout));
		}
		ViewGroup format = (ViewGroup) editor.findViewById(R.id.format_layout);
		assertTrue(format.getChildAt(0).getLayoutParams() instanceof LinearLayout.LayoutParams);
		// headers are added into these roots / cast to LinearLayout
		assertTrue(inflate(R.layout.fragment_photos) instanceof LinearLayout);
		assertTrue(inflate(R.layout.title_view_album) instanceof LinearLayout);
		// the viewer parses the position text as a number
		View viewer = inflate(R.layout.activity_photo_viewer);
		// parseInt throws unless the position text starts as the number 1.
		assertEquals(1, Integer.parseInt(((android.widget.TextView) viewer.findViewById(R.id.view_position)).getText().toString()));
	}

	@Test
	public void drawablesHaveTheKindsTheCodeNeeds() {
		// decoded as a bitmap by the pager, cast to GradientDrawable by FrameFlatButton
		assertNotNull(BitmapFactory.decodeResource(context.getResources(), R.drawable.unknown));
		// FrameFlatButton's cast fails unless this drawable is a GradientDrawable.
		assertTrue(context.getDrawable(R.drawable.frame_flat_button) instanceof GradientDrawable);
		// compound drawables need an intrinsic size
		for (int id : new int[]{R.drawable.icon_photo, R.drawable.like, R.drawable.unlike, R.drawable.plus_light}) {
			// A drawable with no intrinsic size reports a width of -1, so it would fail this
			// check.
			assertTrue(context.getDrawable(id).getIntrinsicWidth() > 0);
		}
	}
}
