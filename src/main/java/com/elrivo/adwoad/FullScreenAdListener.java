package com.elrivo.adwoad;

/**
 * Receives the events of an {@link AdDisplay}.
 */
public interface FullScreenAdListener {
	/** An ad has been received. */
	void onReceiveAd();

	/** A request failed; the code tells why. */
	void onFailedToReceiveAd(ErrorCode errorCode);

	/** The ad's resources are ready, so displayAd can show it. */
	void onLoadAdComplete();

	/** The shown ad has been closed. */
	void onAdDismiss();
}
