package com.elrivo.adwoad;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The banner's WebViewClient: the banner shows, with network images let in, once its page has
 * loaded, and a link on it opens the landing page in the in-ad browser.
 */
final class AdController extends WebViewClient {
	private final BannerWebView banner;

	AdController(BannerWebView banner) {
		this.banner = banner;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.getSettings().setBlockNetworkImage(false);
		banner.setVisibility(View.VISIBLE);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith("http")) {
			return false;
		}
		openLandingPage(banner.getContext(), url, String.valueOf(banner.config.retryCount), banner.config.title);
		if (banner.getParent() instanceof AdwoAdView && ((AdwoAdView) banner.getParent()).getListener() != null) {
			((AdwoAdView) banner.getParent()).getListener().onPresentScreen();
		}
		return true;
	}

	/**
	 * Shows the landing page in the in-ad browser and notes which ad it came from, for the record
	 * that the browser saves when it closes.
	 */
	static void openLandingPage(Context context, String url, String adId, String adTag) {
		BannerWebView.adShowing = true;
		BannerWebView.currentAdId = adId;
		BannerWebView.currentAdTag = adTag;
		BannerWebView.adShowTime = System.currentTimeMillis();
		FullScreenAdWindow.getInstance(context).show(context, url, 0, 1, (short) 0);
	}
}
