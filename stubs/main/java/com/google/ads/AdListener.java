// Stand-in for the ad SDK, which no registry serves; ad services are not rebuilt here.
package com.google.ads;

/**
 * What an ad tells its listener.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
