// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads). Names as the app's files use
// them: a() = onAdLoaded, b() = onAdClosed.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}

	public void b() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
