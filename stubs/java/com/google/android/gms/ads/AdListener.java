/*
 * Stand-in for the Google Mobile Ads listener, which is not served here. With no ad service
 * nothing calls it.
 */
package com.google.android.gms.ads;

/**
 * Carries only two callbacks; Google's AdListener also has onAdFailedToLoad and onAdOpened.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
