package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;

/**
 * Fetches the banner's next ad on each MSG_FETCH_AD and schedules the one after it.
 */
final class AdRefreshHandler extends Handler {
	private final AdwoAdView adView;

	AdRefreshHandler(AdwoAdView view) {
		adView = view;
	}

	public final void handleMessage(Message msg) {
		adView.requestFreshAd();
		if (!adView.isSingleRequest) {
			sendEmptyMessageDelayed(msg.what, AdConfig.requestInterval * 1000);
		}
	}
}
