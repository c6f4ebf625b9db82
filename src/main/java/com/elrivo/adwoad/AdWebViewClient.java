package com.elrivo.adwoad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The full-screen ad's WebViewClient: a link on the ad opens the landing page in the in-ad
 * browser.
 */
final class AdWebViewClient extends WebViewClient {
	final AdWebView webView;

	AdWebViewClient(AdWebView webView) {
		this.webView = webView;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith("http")) {
			return false;
		}
		AdController.openLandingPage(webView.getContext(), url, String.valueOf(webView.adConfig.adStatus), webView.adConfig.adContent);
		return true;
	}
}
