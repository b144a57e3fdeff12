// Stand-in for the Fabric SDK's starter, which starts crash reporting: it reports nothing; it only
// logs that it was started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	/**
	 * Starts crash reporting for the app with the given kits.
	 */
	public static void with(Context context, Object... kits) {
		// Returns nothing; the real with returns Fabric.
		Log.i("CrashReporting", "started with " + kits.length + " kit(s)");
	}
}
