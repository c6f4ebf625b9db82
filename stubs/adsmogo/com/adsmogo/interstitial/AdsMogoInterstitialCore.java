/* Plain stand-in for the mediation host's interstitial core that interstitial adapters report to. */
package com.adsmogo.interstitial;

import android.view.View;

public interface AdsMogoInterstitialCore {
	View onInterstitialGetView();

	void onInterstitialRequestResult(boolean isSucceed);

	void onInterstitialShowSucceed();

	void onInterstitialClose(boolean isClose);
}
