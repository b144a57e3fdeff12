// Stand-in for the crash reporting SDK's starter: it reports nothing; it only logs and remembers
// that it was started and with which kits.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {

	private static Object[] startedKits;

	/**
	 * Starts crash reporting for the app with the given kits.
	 */
	public static void a(Context context, Object... kits) {
		startedKits = kits;
		Log.i("CrashReporting", "started with " + kits.length + " kit(s)");
	}
}
