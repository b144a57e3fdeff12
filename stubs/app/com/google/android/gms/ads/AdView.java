// Stand-in for the ad SDK's banner view: it loads nothing and shows the word "Ad" on a light
// yellow box of the ad size, so a screen shows where its ad is.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner ad placeholder.
 */
public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(0xFFFFF9C4);
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinWidth(Math.round(adSize.getWidth() * density));
		setMinHeight(Math.round(adSize.getHeight() * density));
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight() / 3f);
	}

	/**
	 * Ignores the id; the real view keeps it for loading ads.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	/** No ad is fetched. */
	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
