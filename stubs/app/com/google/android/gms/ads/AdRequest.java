// Stand-in for the ad SDK's ad request: built like the real one; nothing is ever sent.
package com.google.android.gms.ads;

/**
 * A request for an ad, built with {@link Builder}.
 */
public final class AdRequest {

	/** The test device id that stands for any emulator. */
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private AdRequest() {
	}

	public static class Builder {

		/**
		 * Drops the id; the real builder records it.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
