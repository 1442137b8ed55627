// Stand-in for Google Mobile Ads' AdRequest and its Builder (com.google.android.gms.ads); no network,
// so the request carries nothing. Builder names as the app's files use them: b(String) = addTestDevice,
// a(int) = setGender, a() = build.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public Builder b(String testDeviceId) {
			return this;
		}

		public Builder a(int gender) {
			return this;
		}

		public AdRequest a() {
			return new AdRequest();
		}
	}
}
