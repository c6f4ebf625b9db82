package com.elrivo.adwoad;

import android.os.AsyncTask;
import android.widget.RelativeLayout;

/**
 * Fetches a banner for the view and puts it there: the request goes to the ad server, the answer
 * becomes a BannerWebView that loads the ad's page, and the listener is told either way.
 */
final class AdLoadTask3 extends AsyncTask {
	private final AdwoAdView adView;

	AdLoadTask3(AdwoAdView view) {
		adView = view;
	}

	protected final Object doInBackground(Object[] params) {
		try {
			return AdwoJsBridge.parser(AdConstants.post(adView.getContext(), "/banner",
					AdConstants.compose(adView.getContext(), false)));
		} catch (java.io.IOException e) {
			return null;
		}
	}

	protected final void onPostExecute(Object result) {
		AdRequest2 ad = (AdRequest2) result;
		AdListener listener = adView.getListener();
		if (ad == null || ad.errorCode != null) {
			if (listener != null) {
				listener.onFailedToReceiveAd(adView, ad == null ? new ErrorCode(30, "OTHER_ERROR_INTERNET") : ad.errorCode);
			}
			return;
		}
		AdState state = new AdState();
		state.adId = ad.adId;
		state.retryCount = ad.retryCount;
		state.title = ad.name;
		state.url = ad.url;
		synchronized (adView) {
			if (adView.adView != null) {
				adView.removeView(adView.adView);
				adView.adView.destroy();
			}
			adView.adView = new BannerWebView(state, adView.getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight());
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.addView(adView.adView, params);
			adView.isFirst = false;
		}
		if (listener != null) {
			listener.onReceiveAd(adView);
		}
	}
}
