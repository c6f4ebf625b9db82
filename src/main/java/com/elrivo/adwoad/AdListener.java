package com.elrivo.adwoad;

/**
 * Receives the events of an {@link AdwoAdView}.
 */
public interface AdListener {
	/** An ad has been received and put into the view. */
	void onReceiveAd(AdwoAdView adView);

	/** A request failed; the code tells why. */
	void onFailedToReceiveAd(AdwoAdView adView, ErrorCode errorCode);

	/** The ad has opened a screen over the app. */
	void onPresentScreen();

	/** The screen that the ad opened has been closed. */
	void onDismissScreen();
}
