/*
 * Shows a Google Mobile Ads banner inside a caller-supplied container and reloads it on demand.
 * refresh posts its work to the container's view queue, where it rebuilds the AdView only when the
 * wanted size differs, then sends a fresh AdRequest. loadAd builds the view hidden; its listener
 * shows the view when an ad loads, and on failure hides it and schedules another refresh after
 * 5000 ms. The adView field is shared by refresh, the listener and destroy, and destroy nulls it,
 * which makes any pending retry skip. setAdSizeType and setGender return this so they can be
 * chained before the first refresh.
 */
package cmsp.sdk.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.download.NetworkUtils;
import cmsp.sdk.util.AndroidUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd {
    private ViewGroup container;
    private String adUnitId;
    /**
     * 1 selects AdSize.BANNER and 0 selects SMART_BANNER; any other value keeps whatever size the
     * current view already has.
     */
    private int adSizeType = 0;
    private AdView adView;
    /**
     * Passed to AdRequest.Builder.setGender on every request unless it is -1, which leaves gender
     * out; the default 0 is passed.
     */
    private int gender = 0;

    public BannerAd(ViewGroup container, String adUnitId) {
        this.adUnitId = adUnitId;
        this.container = container;
    }

    public BannerAd setAdSizeType(int type) {
        adSizeType = type;
        return this;
    }

    /**
     * Returns 1 only while a view exists and is VISIBLE; before the first ad loads, or after a
     * failed load, the view is GONE and this returns 0.
     */
    public int isAdVisible() {
        return adView != null && adView.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    public BannerAd setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public void refresh() {
        // With no container or no network nothing is posted, so a retry that lands while offline
        // sends no request and no further retry follows.
        if (container == null || !NetworkUtils.isAnyNetworkConnected()) {
            return;
        }

        // Posting runs view creation and loading on the thread that owns the container's views,
        // whichever thread called refresh.
        container.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdSize adSize = null;
                    // The first refresh always builds a view with AdSize.SMART_BANNER, whatever adSizeType
                    // holds.
                    if (adView == null) {
                        adSize = AdSize.SMART_BANNER;
                    } else if (adSizeType == 1 && adView.getAdSize() != AdSize.BANNER) {
                        adSize = AdSize.BANNER;
                    } else if (adSizeType == 0 && adView.getAdSize() != AdSize.SMART_BANNER) {
                        adSize = AdSize.SMART_BANNER;
                    }

                    // Recreate the view only when its size has to change
                    if (adSize != null) {
                        // The old view is destroyed and removed before loadAd replaces adView, so
                        // the container never holds two banners.
                        if (adView != null)
                            adView.destroy();
                        container.removeAllViews();
                        loadAd(adUnitId, adSize);
                        container.addView(adView);
                    }

                    // A new request is built on every refresh, whether or not the view was
                    // rebuilt.
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                    if (gender != -1) {
                        builder.setGender(gender);
                    }

                    AdRequest request = builder.build();
                    adView.loadAd(request);
                } catch (Exception e) {
                    CrashReporter.getInstance().report(e);
                }
            }
        });

    }

    public void destroy() {
        if (adView != null) {
            // Assumes the view is still attached; refresh adds each new view to the container
            // right after loadAd creates it.
            ViewGroup parent = (ViewGroup) adView.getParent();
            parent.removeView(adView);
            adView.setAdListener(null);
            adView.destroy();
            // With adView null, a retry already posted by onAdFailedToLoad skips its refresh call.
            adView = null;
        }
    }

    /**
     * Only builds and configures the view; refresh adds it to the container and sends the request
     * afterwards.
     */
    private void loadAd(String unitId, AdSize adSize) {
        // Uses the context stored through AndroidUtils.setAppContext, which must be set before the
        // first refresh.
        adView = new AdView(AndroidUtils.getAppContext());
        adView.setAdUnitId(unitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only GONE is switched to VISIBLE, so a view set INVISIBLE elsewhere stays
                // hidden.
                if (adView != null && adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                try {
                    if (adView != null) {
                        if (adView.getVisibility() == View.VISIBLE)
                            adView.setVisibility(View.GONE);

                        // Retry after a delay
                        container.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The existing view is reused here, so a retry only sends a new
                                // request unless adSizeType changed. After destroy there is no
                                // view and nothing is retried.
                                if (adView != null)
                                    refresh();
                            }
                        }, 5000);
                    }

                } catch (Exception e) {
                    CrashReporter.getInstance().report(e);
                }
            }
        });

        // These are LinearLayout params, so the horizontal centering takes effect when the
        // container is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        adView.setLayoutParams(params);
        // Starting GONE keeps the slot empty until onAdLoaded shows the view.
        adView.setVisibility(View.GONE);
    }
}
