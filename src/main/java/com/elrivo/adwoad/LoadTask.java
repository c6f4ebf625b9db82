package com.elrivo.adwoad;

import android.content.Context;

/**
 * Calls a banner's pending urls, sorting them into loaded and failed, and loads its page into its
 * WebView when it has one.
 */
final class LoadTask implements Runnable {
	private final AdState state;

	LoadTask(AdState state, Context context) {
		this.state = state;
	}

	public final void run() {
		state.loading = true;
		AdLoadTask.callAll(state.pendingUrls, state.loadedUrls);
		for (Object url : state.pendingUrls) {
			if (!state.loadedUrls.contains(url)) {
				state.failedUrls.add(url);
			}
		}
		AdLoadTask.loadPage(state.webView, state.adId);
		state.loading = false;
		state.finished = true;
	}
}
