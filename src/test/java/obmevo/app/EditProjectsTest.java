/*
 * Builds project folders on disk under the Editor2 path, each holding a .L large image, an
 * optional .jpg and a .prj JSON file. The tests open the edit screen from the drawer and check its
 * grid cells, scroll position and the editor intent's Project_Fullpath extra. New projects are
 * made from a picked device file and from a photo saved in the local database, with storage
 * permissions granted by hand in between. NATIVE graphics mode gives real bitmap encoding, so
 * pixels and sizes written by writeImage can be read back. setUp empties the project root first,
 * so later assertions can count projects exactly.
 */
package obmevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cmsp.obmevo.controller.ErrorReporter;
import cmsp.obmevo.graph.Photo;
import cmsp.obmevo.graph.User;
import cmsp.obmevo.ii.R;
import cmsp.obmevo.project.AppSettings;
import cmsp.obmevo.project.ProjectFolder;
import cmsp.obmevo.project.ProjectStore;
import cmsp.sdk.util2.DeviceInfo;
import cmsp.sdk.widget.ImagePager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The edit-projects screen: the drawer's "Edit photo" row lists the projects kept under Editor2 and opens one in
 * the editor; its "+" makes a new project from a picked device photo, the viewer's edit icon one from a Facebook photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProjectsTest {
	private Application app;
	private String root;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppSettings.getInstance().setLoginFacebookId("100000000000000");
		AppSettings.getInstance().setProfile(new User(new JSONObject(
				"{\"id\":\"100000000000000\",\"name\":\"Alex Sample\",\"gender\":\"male\"}")));
		// Resolved before any activity starts; every test builds its projects directly under this
		// path.
		root = DeviceInfo.getPackageFilePath("Editor2");
		// start from no projects
		for (File folder : new File(root).listFiles()) {
			for (File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
		}
	}

	@Test
	public void editRowListsTheProjectsAndATapOpensTheEditor() throws Exception {
		// with no external storage mounted the projects are kept in the app's own data folder
		assertTrue(root.startsWith(app.getApplicationInfo().dataDir + "/"));
		File project = new File(root, "p1");
		project.mkdirs();
		writeImage(new File(project, "p1.L"), 64, 48);
		writeImage(new File(project, "p1.jpg"), 64, 48);
		Files.write(new File(project, "p1.prj").toPath(),
				"{\"ObjectId\":\"1\",\"photoIds\":[\"InvertFormat\"],\"dimensions\":{\"width\":64,\"height\":48}}".getBytes("UTF-8"));
		// A fixed modification time makes the updated-time text predictable. It is formatted in
		// the default time zone as yyyy-MM-dd HH:mm.
		new File(project, "p1.prj").setLastModified(1500000000000L);
		// a folder without its large image is not a project: it is dropped while listing
		File broken = new File(root, "p2");
		broken.mkdirs();
		Files.write(new File(broken, "p2.prj").toPath(), "{}".getBytes("UTF-8"));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		GridView grid = openEditScreen(activity);
		// Listing happens when the screen opens, so p2 is already deleted and only p1 is counted.
		assertFalse(broken.exists());
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("64x48", ((TextView) cell.findViewById(R.id.view_size)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1500000000000L)),
				((TextView) cell.findViewById(R.id.view_updated_time)).getText().toString());
		// the cell's thumbnail is the project's saved photo
		ImageView thumbnail = (ImageView) cell.findViewById(R.id.view_photo);
		// The thumbnail loads asynchronously; polls for up to 60 seconds until a BitmapDrawable is
		// set.
		for (long end = System.currentTimeMillis() + 60000; !(thumbnail.getDrawable() instanceof BitmapDrawable)
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			idle();
		}
		// The top-left pixel matches writeImage's fill colour, showing the thumbnail was decoded
		// from the project's own image.
		assertEquals(Color.rgb(200, 120, 40), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0));

		// Clears earlier starts so the next started activity is the one caused by the tap.
		shadowOf(activity).clearNextStartedActivities();
		grid.performItemClick(null, 0, 0);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(project.getPath(), editor.getStringExtra("Project_Fullpath"));
	}

	@Test
	public void editScreenScrollsToTheLastEditedProject() throws Exception {
		// Thirty projects, p10 to p39, make the grid longer than one screen so it has to scroll.
		for (int i = 10; i < 40; i++) {
			File project = new File(root, "p" + i);
			project.mkdirs();
			writeImage(new File(project, "p" + i + ".L"), 8, 8);
			Files.write(new File(project, "p" + i + ".prj").toPath(),
					"{\"ObjectId\":\"1\",\"photoIds\":[],\"dimensions\":{\"width\":8,\"height\":8}}".getBytes("UTF-8"));
		}
		int last = 4;
		// Marks the fifth project in listProjects() order, by folder name, as last edited. The
		// assertion then expects position 4 inside the visible range.
		AppSettings.getInstance().getEditPhotoSort().setLastSelectedId(new File(ProjectStore.listProjects().get(last)).getName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		GridView grid = openEditScreen(activity);
		idle();
		// The failure message shows the visible range, for example 0..11.
		assertTrue(grid.getFirstVisiblePosition() + ".." + grid.getLastVisiblePosition(),
				grid.getFirstVisiblePosition() <= last && last <= grid.getLastVisiblePosition());
	}

	@Test
	public void aProjectWhoseMetadataCannotBeReadStillGetsACell() throws Exception {
		File project = new File(root, "p3");
		project.mkdirs();
		writeImage(new File(project, "p3.L"), 8, 8);
		// The JSON is cut off, so the metadata cannot be parsed. The project still lists because
		// its .L image exists, and its size text is empty.
		Files.write(new File(project, "p3.prj").toPath(), "{\"ObjectId\":".getBytes("UTF-8"));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		GridView grid = openEditScreen(activity);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("", ((TextView) cell.findViewById(R.id.view_size)).getText().toString());
	}

	@Test
	public void plusPicksADevicePhotoAndOpensItAsANewProject() throws Exception {
		// one project, so that the drawer's edit row is there to open the screen
		File existing = new File(root, "p1");
		existing.mkdirs();
		writeImage(new File(existing, "p1.L"), 8, 8);
		Files.write(new File(existing, "p1.prj").toPath(),
				"{\"ObjectId\":\"1\",\"photoIds\":[],\"dimensions\":{\"width\":8,\"height\":8}}".getBytes("UTF-8"));
		// Its 60x40 size sets the new project apart from the existing 8x8 one.
		File picked = new File(app.getCacheDir(), "picked.png");
		writeImage(picked, 60, 40);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		openEditScreen(activity);
		ShadowActivity shadow = shadowOf(activity);
		shadow.clearNextStartedActivities();

		// without the storage permission the "+" asks for it first, and picks once it is granted
		activity.getToolbarCustomer().getChildAt(0).performClick();
		// (a fragment's permission request goes out as the permission controller's activity)
		Intent request = shadow.getNextStartedActivity();
		// The request goes out as an intent, and nothing else starts until its result returns.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
		assertNull(shadow.getNextStartedActivity());
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		shadowOf(app).grantPermissions(permissions);
		// The app is granted the permissions first, so later checks pass. The result then reports
		// 0 (PackageManager.PERMISSION_GRANTED) for each name in the controller's extras.
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, 0}));
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// Answering with a file URI makes the screen copy the image into a new project and start
		// the editor.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		Intent editor = shadow.getNextStartedActivity();
		assertNotNull(editor);
		String path = editor.getStringExtra("Project_Fullpath");
		List<String> projects = ProjectStore.listProjects();
		// Two projects: the existing p1 and the new one.
		assertEquals(2, projects.size());
		assertTrue(projects.contains(path));
		ProjectFolder folder = new ProjectFolder(path);
		assertEquals(60, folder.readMetadata().getDimensions().width);
		assertEquals(40, folder.readMetadata().getDimensions().height);
		// The large image keeps the picked file's length, and a small image is written beside it.
		assertTrue(new File(folder.getLargePath()).length() == picked.length());
		assertTrue(new File(folder.getSmallPath()).isFile());
	}

	@Test
	public void viewerEditIconMakesAProjectOfTheShownFacebookPhoto() throws Exception {
		// Prepares the database before photos are saved into it.
		ErrorReporter.getInstance().migrateDatabase(false);
		// Three photos with ids ending in 1 to 3, each pointing at a stubs image by file URI and
		// sized 64x48.
		for (int i = 1; i <= 3; i++)
			ErrorReporter.getInstance().getDatabase().photoDao().saveAll(Arrays.asList(new Photo(new JSONObject(
					"{\"id\":\"30000000000000" + i + "\",\"name\":\"p" + i + "\",\"album\":{\"id\":\"200000000000001\"},"
					+ "\"from\":{\"id\":\"100000000000000\"},\"created_time\":\"2017-06-0" + i + "T12:00:00+0000\","
					+ "\"images\":[{\"source\":\"" + new File("stubs/data/images/photo" + i + ".jpg").toURI()
					+ "\",\"width\":64,\"height\":48}]}"))));
		// opened at the last photo, the icon shows once its image has loaded, and again after a swipe
		AppSettings.getInstance().getMyPhotoSort().setLastSelectedId("300000000000003");
		ViewPhotosActivity activity = Robolectric.buildActivity(ViewPhotosActivity.class,
				new Intent().putExtra("Type", "My_Photo")).setup().get();
		View edit = activity.findViewById(R.id.image_edit);
		waitVisible(edit);
		assertEquals(2, ((ImagePager) activity.findViewById(R.id.view_photo_pager)).getCurrentItem());
		((ImagePager) activity.findViewById(R.id.view_photo_pager)).setCurrentItem(1, true);
		idle();
		waitVisible(edit);
		String shown = activity.getPhotos().get(1).getId();
		// Character 14 is the id's last digit; for 300000000000002 it is '2', giving photo2.jpg.
		File image = new File("stubs/data/images/photo" + shown.charAt(14) + ".jpg");
		ShadowActivity shadow = shadowOf(activity);
		shadow.clearNextStartedActivities();

		// the storage permission is asked for first (102), and the edit goes on once it is granted
		activity.findViewById(R.id.image_edit).performClick();
		// The click only requests permissions, with code 102, and starts nothing yet.
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(102, request.requestCode);
		shadow.clearNextStartedActivities();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		// The permission callback is called directly with both permissions granted, after the app
		// itself was granted them.
		activity.onRequestPermissionsResult(102, request.requestedPermissions, new int[] {0, 0});

		Intent editor = shadow.getNextStartedActivity();
		assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
		ProjectFolder folder = new ProjectFolder(editor.getStringExtra("Project_Fullpath"));
		// The project folder is named after the shown photo's id and stores that id in its
		// metadata.
		assertEquals(new File(root, shown).getPath(), folder.getFolderPath());
		assertEquals(shown, folder.readMetadata().getFacebookPhotoId());
		assertEquals(image.length(), new File(folder.getLargePath()).length());
		assertTrue(new File(folder.getSmallPath()).isFile());
		// This is the only project, because setUp emptied the root.
		assertEquals(Arrays.asList(folder.getFolderPath()), ProjectStore.listProjects());
	}

	/** The icon shows once the photo's full image has loaded, off the main thread. */
	private static void waitVisible(View edit) throws InterruptedException {
		// Polls for up to 60 seconds, sleeping 20 ms and running 500 ms of looper time each pass.
		for (long end = System.currentTimeMillis() + 60000; edit.getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(View.VISIBLE, edit.getVisibility());
	}

	private GridView openEditScreen(MainActivity activity) {
		ListView menu = (ListView) activity.findViewById(R.id.main_menu_list);
		int row = -1;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Items are Integer string ids; the last matching row is used, and it must be enabled
			// before it is clicked.
			if (Integer.valueOf(R.string.main_menu_edit_photo).equals(menu.getAdapter().getItem(i))) {
				row = i;
			}
		}
		assertTrue(menu.getAdapter().getView(row, null, menu).isEnabled());
		menu.performItemClick(null, row, row);
		idle();
		// The screen is found by its fragment tag and must be visible before its grid is returned.
		android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("EditPhotosFragment");
		assertNotNull(fragment);
		assertTrue(fragment.isVisible());
		return (GridView) fragment.getView().findViewById(R.id.view_list);
	}

	private static void writeImage(File file, int width, int height) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Every pixel gets one colour. The file holds PNG data whatever its extension, and PNG
		// ignores the quality value.
		photo.eraseColor(Color.rgb(200, 120, 40));
		try (OutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void idle() {
		// Advances the main looper's clock by 500 ms, running everything due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
