/*
 * Shows the preferences from R.xml.settings and requests an interstitial ad when created. The
 * activity is its own ad listener and shows the ad as soon as it arrives; the other callbacks do
 * nothing.
 */
package com.zalvovio.japansakuralivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class SettingsActivity extends PreferenceActivity implements AdListener {
	private InterstitialAd interstitial;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        interstitial = new InterstitialAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest request = new AdRequest();
        interstitial.loadAd(request);
        interstitial.setAdListener(this);
    }

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Only the interstitial this activity owns is shown.
		if (ad == interstitial) {
	        interstitial.show();
	    }
		
	}
}
