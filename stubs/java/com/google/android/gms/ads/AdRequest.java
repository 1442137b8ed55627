// Stand-in for Google Mobile Ads' AdRequest and its Builder (com.google.android.gms.ads); no network,
// so the request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public Builder addTestDevice(String testDeviceId) {
			return this;
		}

		public Builder setGender(int gender) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
