package com.elrivo.adwoad;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * The in-ad browser's page. The back key goes back in its history, and closes the browser at the
 * first page.
 */
final class AdBrowserView extends WebView {
	private final FullScreenAdWindow adWindow;

	AdBrowserView(FullScreenAdWindow adWindow, Context context) {
		super(context);
		this.adWindow = adWindow;
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack()) {
				goBack();
			} else {
				adWindow.close();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
