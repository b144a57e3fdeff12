// Stand-in for the Fabric SDK's starter, which starts crash reporting: it reports nothing; it only
// logs and remembers that it was started and with which kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	private static Object[] startedKits;

	/**
	 * Starts crash reporting for the app with the given kits.
	 */
	public static void with(Context context, Object... kits) {
		startedKits = kits;
		Log.i("CrashReporting", "started with " + kits.length + " kit(s)");
	}
}
