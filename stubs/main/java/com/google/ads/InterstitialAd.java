// Stand-in for the ad SDK, which no registry serves; ad services are not rebuilt here.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad. loadAd hands the ad to the listener on the main thread after the current
 * message, so a listener set just after loadAd hears of it; show only logs.
 */
public class InterstitialAd implements Ad {
	private final String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null)
					adListener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void show() {
		Log.i("InterstitialAd", "Interstitial shown: " + adUnitId);
	}
}
