package com.elrivo.adwoad;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-ad browser's WebViewClient: the back and forward buttons show only while there is
 * history that way, and network images are let in once a page has loaded.
 */
final class AdBrowserHolder extends WebViewClient {
	private final FullScreenAdWindow adWindow;

	AdBrowserHolder(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.getSettings().setBlockNetworkImage(false);
	}

	public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		adWindow.backButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
		adWindow.forwardButton.setVisibility(view.canGoForward() ? View.VISIBLE : View.INVISIBLE);
	}
}
