/*
 * Plays a video URL in a full-screen VideoView, with a MediaController that a tap toggles and an
 * optional banner ad below it. start passes the URL and ad id as extras. onCreate wires the
 * listeners, shows a progress dialog and sets the URI; preparation then dismisses the progress,
 * shows the controls and starts playback. The progress helper is shared by lifecycle methods and
 * listeners: onStop dismisses and nulls it and onResume recreates it, so the listeners test it for
 * null. Failures are sent to the crash reporter rather than thrown.
 */
package cmsp.sdk.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds;
import cmsp.sdk.ads.BannerAd;
import cmsp.sdk.exception.UnknownException;

import java.util.Locale;

public class VideoPlayerActivity extends Activity {
  private String videoUrl;
  private VideoView videoView;
  private MediaController mediaController;
  private LinearLayout adBannerLayout;
  private BannerAd adBanner;
  /**
   * Milliseconds the controller stays visible after show before it hides on its own; 3000 is three
   * seconds.
   */
  private final int hideDelayMs = 3000;
  private ProgressHelper progress;

  public static void start(final Activity aActivity, final String aVideoUrl, final String admobId) {
    Intent intent = new Intent(aActivity, VideoPlayerActivity.class);
    intent.putExtra("VideoUrl", aVideoUrl);
    intent.putExtra("AdmobId", admobId);
    // FLAG_ACTIVITY_NO_USER_ACTION keeps the launching activity's onUserLeaveHint from being
    // called for this switch.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    aActivity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

      setContentView(ResourceIds.LayoutIds.video_viewer_activity);

      videoUrl = getIntent().getStringExtra("VideoUrl");
      String admobId = getIntent().getStringExtra("AdmobId");

      progress = new ProgressHelper(this);

      videoView = (VideoView) findViewById(ResourceIds.ViewIds.video_viewer);

      mediaController = new MediaController(this);
      // Linked both ways: the view attaches the controller, and the controller drives the view as
      // its player.
      videoView.setMediaController(mediaController);
      mediaController.setMediaPlayer(videoView);

      videoView.setOnTouchListener(touchListener);
      videoView.setOnPreparedListener(preparedListener);
      videoView.setOnCompletionListener(completionListener);
      videoView.setOnErrorListener(errorListener);

      // Shown before the URI is set so that it covers buffering; preparedListener or errorListener
      // dismisses it.
      progress.show(ResourceIds.StringIds.Progress_Prepared);

      videoView.setVideoURI(Uri.parse(videoUrl));

      adBannerLayout = (LinearLayout)findViewById(ResourceIds.ViewIds.layout_ads_banner);
      // With no ad id, no banner is made and adBanner stays null, which onResume and onDestroy
      // check.
      if (admobId != null) {
        adBanner = new BannerAd(adBannerLayout, admobId);
      }
    } catch (final Exception e) {
      CrashReporter.getInstance().buildReport(e);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    try {
      // Rebuilt here because onStop drops it; on the first start onCreate has already made one.
      if (progress == null)
        progress = new ProgressHelper(this);

      if (adBanner != null)
        adBanner.refresh();
    } catch (final Exception e) {
      CrashReporter.getInstance().buildReport(e);
    }
  }

  @Override
  public void onStop() {
    try {
      // Dismissed and dropped on stop. The listeners check for null before dismissing.
      if (progress != null)
        progress.dismiss();
      progress = null;
    } catch (final Exception e) {
      CrashReporter.getInstance().buildReport(e);
    }

    super.onStop();
  }

  @Override
  protected void onDestroy() {
    try {
      if (adBanner != null)
        adBanner.destroy();
    } catch (final Exception e) {
      CrashReporter.getInstance().buildReport(e);
    }

    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    try {
      finish();
    } catch (final Exception e) {
      CrashReporter.getInstance().buildReport(e);
    }
  }

  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Masking drops the pointer index bits so the action compares as plain ACTION_DOWN; only a
      // one-finger press toggles the controls.
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      if (action == MotionEvent.ACTION_DOWN &&
          event.getPointerCount() == 1) {
        if (!mediaController.isShowing() && !mediaController.isShown()) {
          // Padding is set once, to the banner height, so the controls sit above the ad; if the
          // layout has zero height at that moment the padding stays 0 and is tried again on the
          // next tap.
          if (mediaController.getPaddingBottom() == 0) {
            int h = adBannerLayout.getHeight();
            mediaController.setPadding(0, 0, 0, h);
          }
          mediaController.show(hideDelayMs);
        } else {
          mediaController.hide();
        }
      }
      // Every touch is consumed, so the VideoView's own touch handling does not toggle the
      // controller a second time.
      return true;
    }
  };

  private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(MediaPlayer player) {
      if (progress != null)
        progress.dismiss();
      // Controls appear once as playback begins and then hide after hideDelayMs.
      mediaController.show(hideDelayMs);
      videoView.start();
    }
  };

  private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer player) {
    }
  };

  private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      try {
        if (progress != null) {
          progress.dismiss();
        }
        // Locale.US keeps the digits in ASCII; for example, what=1 and extra=5 give
        // "videoUrl=<url>,what=1,extra=5".
        String msg = String.format(Locale.US, "videoUrl=%s,what=%d,extra=%d", videoUrl, what, extra);
        CrashReporter.getInstance().buildReport(new UnknownException(msg));
      } catch (Exception e) {
        CrashReporter.getInstance().buildReport(e);
      }
      // Returning true marks the error as handled, so MediaPlayer does not go on to call the
      // completion listener.
      return true;
    }

    private DialogInterface.OnClickListener openBrowserListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        startActivity(browserIntent);
        finish();
      }
    };
  };
}
