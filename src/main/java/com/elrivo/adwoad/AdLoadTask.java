package com.elrivo.adwoad;

import android.content.Context;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Loads an ad off the UI thread: its impression or tracking urls are called, its page goes into
 * its WebView when it has one, and it is marked loaded.
 */
final class AdLoadTask implements Runnable {
	private final AdInfo info;
	private final AdRequest2 request;

	AdLoadTask(AdInfo info, Context context) {
		this.info = info;
		this.request = null;
	}

	AdLoadTask(AdRequest2 request, Context context) {
		this.info = null;
		this.request = request;
	}

	public final void run() {
		if (info != null) {
			callAll(info.impressionUrls, null);
			loadPage(info.webView, info.adId);
			info.loaded = true;
		} else {
			callAll(request.trackUrls, null);
			loadPage(request.webView, request.adId);
			request.loaded = true;
		}
	}

	/**
	 * Calls each url; those that answer go into done, when it is given.
	 */
	static int callAll(List urls, List done) {
		int called = 0;
		for (Object url : urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL((String) url).openConnection();
				if (conn.getResponseCode() < 400) {
					called++;
					if (done != null) {
						done.add(url);
					}
				}
				conn.disconnect();
			} catch (Exception e) {
				// An unreachable url is left out.
			}
		}
		return called;
	}

	static void loadPage(final WebView webView, final String url) {
		if (webView != null && url != null) {
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl(url);
				}
			});
		}
	}
}
