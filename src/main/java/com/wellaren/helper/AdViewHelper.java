/*
 * Fills an ad container with a single centred banner showing the R.string.ad text, then makes the
 * container visible.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learn.chinese.daily.R;

/** Stand-in for the ad network: shows a plain placeholder banner in the ad container. */
public final class AdViewHelper {
	private final Activity activity;

	public AdViewHelper(Activity activity) {
		this.activity = activity;
	}

	public void showAd(ViewGroup container) {
		TextView banner = new TextView(activity);
		banner.setText(R.string.ad);
		banner.setGravity(Gravity.CENTER);
		// The height is 50 density-independent pixels: on a screen of density 2.0 the banner is at
		// least 100 pixels tall.
		banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
		banner.setBackgroundColor(Color.rgb(255, 224, 130));
		banner.setTextColor(Color.BLACK);
		// Clearing the container first means repeated calls leave one banner, not a stack of them.
		container.removeAllViews();
		container.addView(banner);
		container.setVisibility(ViewGroup.VISIBLE);
	}
}
