// Stand-in for the ad SDK's ad size: only the banner size the app asks for.
package com.google.android.gms.ads;

/**
 * The size of an ad, in dp.
 */
public final class AdSize {

	/** The standard banner, 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
