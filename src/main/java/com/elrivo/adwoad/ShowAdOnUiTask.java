package com.elrivo.adwoad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Puts the display over the whole Activity, gives its page the focus so that the back key reaches
 * it, and counts the show.
 */
final class ShowAdOnUiTask implements Runnable {
	private final AdDisplay display;
	private final Activity activity;

	ShowAdOnUiTask(AdDisplay display, Activity activity) {
		this.display = display;
		this.activity = activity;
	}

	public final void run() {
		if (display.getParent() == null) {
			activity.addContentView(display, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (display.webView != null) {
			display.webView.setFocusableInTouchMode(true);
			display.webView.requestFocus();
			AdWebView.onAdShown(display.webView);
		}
	}
}
