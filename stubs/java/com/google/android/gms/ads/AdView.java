/*
 * Stand-in for the Google Mobile Ads banner view, which is not served here. There is no ad
 * service, so no ad ever loads and the listener's onAdLoaded is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing; Google's AdView requests a banner and reports the outcome to its listener.
	 */
	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener adListener) {
	}
}
