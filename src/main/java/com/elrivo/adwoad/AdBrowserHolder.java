package com.elrivo.adwoad;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-ad browser's WebViewClient: the back and forward buttons show only while there is
 * history that way.
 */
final class AdBrowserHolder extends WebViewClient {
	private final FullScreenAdWindow adWindow;

	AdBrowserHolder(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		adWindow.backButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
		adWindow.forwardButton.setVisibility(view.canGoForward() ? View.VISIBLE : View.INVISIBLE);
	}
}
