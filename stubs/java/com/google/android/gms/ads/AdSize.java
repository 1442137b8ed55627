// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): BANNER (320x50 dp), SMART_BANNER (full width
// x 50 dp). The banner fills its container's width, so only the height is kept.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(50);
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	/** Height in dp. */
	public int getHeight() {
		return height;
	}
}
