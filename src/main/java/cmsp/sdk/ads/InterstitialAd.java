/*
 * Wraps one AdMob interstitial: load builds and requests it, and show displays it once it has
 * loaded. When a shown ad closes, the next load starts at once and then the listener from the
 * latest show call runs, so after the first load a fresh ad is usually loading or ready. If
 * building fails, no ad is held, and isLoaded and show do nothing until load is called again.
 */
package cmsp.sdk.ads;

import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    private String adUnitId;
    private com.google.android.gms.ads.InterstitialAd interstitial = null;
    private Action listener = null;
    /**
     * Read only when a request is built, so set it before load. Only 1 and 2 are passed to the
     * request; 0 or any other value adds no gender.
     */
    private int gender = 0;

    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Shows the ad if one is loaded. The listener runs each time an ad is closed.
     */
    public void show(Action listener) {
        // The listener is kept even when no ad is loaded yet, so it still runs when a later ad
        // closes.
        this.listener = listener;

        // If interstitial.isLoaded() already returns true, show() is called at once.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    public void load() {
        try {
            interstitial = createInterstitial();
        } catch (Exception e) {
            CrashReporter.getInstance().report(e);
        }
    }

    /**
     * Returns null if any step throws, loadAd included, so load then leaves interstitial null.
     */
    private com.google.android.gms.ads.InterstitialAd createInterstitial() {
        com.google.android.gms.ads.InterstitialAd ad;
        try {
            ad = new com.google.android.gms.ads.InterstitialAd(AndroidUtils.getAppContext());
            ad.setAdUnitId(adUnitId);

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

            if (gender == 1) {
                builder.setGender(1);
            } else if (gender == 2) {
                builder.setGender(2);
            }

            AdRequest request = builder.build();

            ad.setAdListener(new AdListener() {
                @Override
                protected void finalize() throws Throwable {
                    super.finalize();
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdClosed() {
                    // Reloading before the listener runs means the next ad is already being
                    // requested while the listener does its work.
                    load();

                    if (listener != null) {
                        listener.run();
                    }
                }
            });

            // The request completes later, so isLoaded stays false until the ad has arrived.
            ad.loadAd(request);
        } catch (Exception e) {
            ad = null;
        }

        return ad;
    }
}
