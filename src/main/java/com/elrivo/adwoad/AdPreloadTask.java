package com.elrivo.adwoad;

import android.content.Context;

/**
 * Loads an ad's landing page into its WebView ahead of time.
 */
final class AdPreloadTask implements Runnable {
	private final AdInfo info;

	AdPreloadTask(AdInfo info, Context context) {
		this.info = info;
	}

	public final void run() {
		AdLoadTask.loadPage(info.webView, info.adUrl != null ? info.adUrl : info.adId);
	}
}
