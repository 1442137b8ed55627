/*
 * Drives WebViewerActivity and VideoPlayerActivity under Robolectric. Each test builds a host
 * FragmentActivity, calls the static start helper on it, and then launches the captured intent as
 * the real activity. The tests pull the WebViewClient and WebChromeClient out of the shadow
 * WebView and call their callbacks by hand, so navigation, titles and history are simulated rather
 * than loaded. Playback is checked through the ShadowVideoView listeners and the latest
 * ShadowDialog.
 */
package cmsp.sdk.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cmsp.arvixe.report.CrashReporter;
import cmsp.obmevo.ii.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The in-app web viewer (as the options screen opens it: links stay inside, with a banner) and
 * the video player it hands .mp4 links to.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

	/**
	 * The start page for every viewer. The refresh check expects exactly this URL to be reloaded,
	 * not the page shown last.
	 */
	private static final String HELP = "http://127.0.0.1:18082/obmevo/help.php";

	@Test
	public void linksStayInsideExceptStoresAndVideosAndRefreshReloadsTheStartPage() throws Exception {
		WebViewerActivity viewer = viewer();
		WebView page = (WebView) viewer.findViewById(R.id.web_viewer);
		// The client the activity installed, kept so the test can ask it about links without a
		// real page load.
		WebViewClient client = shadowOf(page).getWebViewClient();
		LinearLayout banner = (LinearLayout) viewer.findViewById(R.id.layout_ads_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());

		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Help");
		assertEquals("Help", ((TextView) viewer.findViewById(R.id.web_viewer_title)).getText().toString());

		// A false return leaves the link to the WebView, so no activity starts. A true return for
		// the market: link means the viewer handed it on as an ACTION_VIEW intent carrying the URL
		// unchanged.
		assertFalse(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18082/obmevo/bulletin.php"));
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=cmsp.obmevo.ii"));
		Intent store = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=cmsp.obmevo.ii", store.getDataString());

		// the history decides which arrows show
		shadowOf(page).pushEntryToHistory(HELP);
		shadowOf(page).pushEntryToHistory("http://127.0.0.1:18082/obmevo/bulletin.php");
		// The arrows are updated in onPageFinished. After two pushes the shadow history sits on
		// the newer entry, so Previous is VISIBLE and Next is INVISIBLE.
		client.onPageFinished(page, "http://127.0.0.1:18082/obmevo/bulletin.php");
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.web_viewer_btn_previous).getVisibility());
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.web_viewer_btn_next).getVisibility());

		// Moving to another page first lets the refresh assertion tell a reload of the start page
		// from a reload of the current page.
		page.loadUrl("http://127.0.0.1:18082/obmevo/bulletin.php");
		viewer.findViewById(R.id.web_viewer_btn_refresh).performClick();
		assertEquals(HELP, shadowOf(page).getLastLoadedUrl());
		// Back closes the viewer even though history exists.
		viewer.findViewById(R.id.web_viewer_btn_back).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void videoLinkPlaysInThePlayerAndAFailureIsReported() throws Exception {
		// Cleared before anything here calls CrashReporter.getInstance(), so the reporter read at
		// the end is created during this test.
		resetReports();
		WebViewerActivity viewer = viewer();
		WebView page = (WebView) viewer.findViewById(R.id.web_viewer);
		String video = "http://127.0.0.1:18082/obmevo/intro.mp4";
		// This .mp4 link is intercepted and turned into an explicit VideoPlayerActivity intent
		// instead of loading in the page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, video));
		Intent next = shadowOf(viewer).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());

		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
		ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video_viewer));
		assertEquals(video, videoView.getVideoURIString());
		// The progress dialog stays up while the video prepares. onPrepared closes it and starts
		// playback, seen as ShadowVideoView.START.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		videoView.getOnPreparedListener().onPrepared(null);
		assertFalse(progress.isShowing());
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

		// Returning true marks the error as handled. The what and extra values appear verbatim
		// next to the URL in a report whose file name ends with _UnknownException.txt.
		assertTrue(videoView.getOnErrorListener().onError(null, 1, -1004));
		CrashReporter reports = CrashReporter.getInstance();
		String report = new String(Files.readAllBytes(new File(reports.getFilePath(reports.latestFile())).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(reports.latestFile(), reports.latestFile().endsWith("_UnknownException.txt"));
		assertTrue(report.contains("videoUrl=" + video + ",what=1,extra=-1004"));
	}

	@Test
	public void leavingWhileLoadingClosesTheProgressDialog() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Unlike viewer(), the last argument is null.
		WebViewerActivity.start(host, HELP, false, null);
		ActivityController<WebViewerActivity> viewer = Robolectric.buildActivity(WebViewerActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		WebView page = (WebView) viewer.get().findViewById(R.id.web_viewer);
		// No page loads under Robolectric, so onPageStarted is called by hand to open the loading
		// dialog.
		shadowOf(page).getWebViewClient().onPageStarted(page, HELP, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		viewer.pause().stop();
		assertFalse(loading.isShowing());

		// The player's dialog opens during setup without any callback; stopping the player must
		// close it too.
		VideoPlayerActivity.start(host, "http://127.0.0.1:18082/obmevo/intro.mp4", null);
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		player.pause().stop();
		assertFalse(loading.isShowing());
	}

	/** The viewer as the options screen starts it: links stay inside, with a banner. */
	private static WebViewerActivity viewer() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WebViewerActivity.start(host, HELP, false, "ca-app-pub-0000000000000000/1111111111");
		// start() only queues an intent on the host. The shadow hands it back so the viewer is
		// built with the same extras.
		Intent start = shadowOf(host).getNextStartedActivity();
		WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, start).setup().get();
		// Runs tasks posted to the main looper during setup, so the tests see their effects.
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	/** The report singleton keeps the log folder of an earlier test's app. */
	private static void resetReports() throws Exception {
		// Nulling the private static field makes the next getInstance() build a new reporter. The
		// field name must match the one in CrashReporter.
		Field instance = CrashReporter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
