/*
 * Shows a web page in an in-app WebView with a title bar, close, back, forward and refresh buttons
 * and an optional banner ad. start passes the URL, an external-link flag and an ad id as extras;
 * onCreate reads them, wires the WebView clients and loads the page. Page callbacks show the back
 * and forward buttons only while the history allows that move, and they show or dismiss the shared
 * progress helper, which onStop drops and onResume recreates. Link loads go to
 * NetworkUtils.openUrl with the same flag and ad id, and its result decides whether the WebView
 * loads the link itself.
 */
package cmsp.sdk.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.ResourceIds;
import cmsp.sdk.ads.BannerAd;
import cmsp.sdk.download.NetworkUtils;

public class WebViewerActivity extends AppCompatActivity {
  private WebView webView;
  private ProgressHelper progress;
  private BannerAd adBanner;

  public static void start(final Activity aActivity, final String aBrowseUrl,
                           final boolean externalLink, final String admobId) {
    Intent intent = new Intent(aActivity, WebViewerActivity.class);
    intent.putExtra("BrowseUrl", aBrowseUrl);
    intent.putExtra("ExternalLink", externalLink);
    intent.putExtra("AdmobId", admobId);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    aActivity.startActivity(intent);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // Window features must be requested before setContentView, so this call comes first.
      requestWindowFeature(Window.FEATURE_ACTION_BAR);

      setContentView(ResourceIds.LayoutIds.web_viewer_activity);

      final String browseUrl = getIntent().getStringExtra("BrowseUrl");
      // Defaults to false when the extra is absent.
      final boolean externalLink = getIntent().getBooleanExtra("ExternalLink", false);
      final String admobId = getIntent().getStringExtra("AdmobId");

      progress = new ProgressHelper(this);

      ImageButton btnBack = (ImageButton) findViewById(ResourceIds.ViewIds.web_viewer_btn_back);
      final ImageButton btnRefresh = (ImageButton) findViewById(ResourceIds.ViewIds.web_viewer_btn_refresh);
      final ImageButton btnBackPage = (ImageButton) findViewById(ResourceIds.ViewIds.web_viewer_btn_previous);
      final ImageButton btnForwardPage = (ImageButton) findViewById(ResourceIds.ViewIds.web_viewer_btn_next);

      webView = (WebView) findViewById(ResourceIds.ViewIds.web_viewer);
      final TextView textTitle = (TextView) findViewById(ResourceIds.ViewIds.web_viewer_title);
      WebSettings settings = webView.getSettings();
      // JavaScript stays on for every page loaded in this view, not only the first.
      settings.setJavaScriptEnabled(true);
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          // Shown only when not already showing, so repeated page starts do not show it again.
          if (progress != null && !progress.isShowing())
            progress.show(ResourceIds.StringIds.web_page_loading);

          // INVISIBLE rather than GONE keeps the button's space, so the toolbar does not shift as
          // history changes.
          btnBackPage.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
          btnForwardPage.setVisibility(view.canGoForward() ? View.VISIBLE : View.INVISIBLE);

          super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          if (progress != null)
            progress.dismiss();

          btnBackPage.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
          btnForwardPage.setVisibility(view.canGoForward() ? View.VISIBLE : View.INVISIBLE);

          super.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
          // History can change without a full page load, so the buttons are updated here as well.
          btnBackPage.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
          btnForwardPage.setVisibility(view.canGoForward() ? View.VISIBLE : View.INVISIBLE);

          super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          try {
            String url = request.getUrl().toString();
            // A true result stops the WebView from loading the link; false, or any failure, lets
            // the WebView load it itself.
            if (url != null)
              return NetworkUtils.openUrl(WebViewerActivity.this, url, externalLink, admobId);
          } catch (Exception e) {
            CrashReporter.getInstance().buildReport(e);
          }
          return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          if (url != null) {
            try {
              return NetworkUtils.openUrl(WebViewerActivity.this, url, externalLink, admobId);
            } catch (Exception e) {
              CrashReporter.getInstance().buildReport(e);
            }
          }
          return false;
        }
      });
      webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
          textTitle.setText(title);
          super.onReceivedTitle(view, title);
        }
      });
      webView.loadUrl(browseUrl);

      btnBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });

      btnBackPage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Checked again at click time because button visibility is only refreshed in the page
          // callbacks.
          if (webView.canGoBack())
            webView.goBack();
        }
      });

      btnForwardPage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (webView.canGoForward())
            webView.goForward();
        }
      });

      btnRefresh.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Refresh loads the starting URL again, not whatever page is current.
          webView.loadUrl(browseUrl);
        }
      });

      final LinearLayout adBannerLayout = (LinearLayout)findViewById(ResourceIds.ViewIds.layout_ads_banner);
      // With no ad id the banner area is set GONE so that it takes no space.
      if (admobId != null) {
        adBanner = new BannerAd(adBannerLayout, admobId);
      } else
        adBannerLayout.setVisibility(View.GONE);

    } catch (final Exception e) {
      // A failure at any step is reported, and the activity stays open with whatever was built
      // before that step.
      CrashReporter.getInstance().buildReport(e);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    try {
      // onStop nulls the helper, so it is rebuilt on each return; the page callbacks check for
      // null in the meantime.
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
      // Dismissed and dropped on stop. The page callbacks check for null before using it.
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
      // Exists only when an ad id was given.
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
}
