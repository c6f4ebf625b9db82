/*
 * Holds the state of one ad request: its ids, URL lists, flags and an optional WebView. loadAd
 * hands the object to an AdLoadTask on a new thread, and equality goes by adId alone.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告请求。
 */
final class AdRequest2 {
	int retryCount;
	ErrorCode errorCode;

	String name, adId;
	List imageUrls;
	List clickUrls;
	List trackUrls;
	List pendingUrls;
	int index;

	boolean loaded;
	boolean visible;

	String url;
	short flags;

	byte state;
	byte type;
	byte useWebView;
	byte mode;
	WebView webView;

	AdRequest2() {
		retryCount = 0;
		errorCode = null;
		name = null;
		adId = null;
		imageUrls = new ArrayList();
		clickUrls = new ArrayList();
		trackUrls = new ArrayList();
		pendingUrls = new ArrayList();
		index = 0;
		loaded = false;
		visible = false;
		url = null;
		flags = 0;
		state = 0;
		type = 0;
		useWebView = 0;
		mode = 0;
		webView = null;
	}

	final void loadAd(Context context) {
		// The WebView is built on the calling thread and before the background task starts, so it
		// already exists when the task runs.
		if (useWebView != 0) {
			webView = new WebView(context);
		}
		new Thread(new AdLoadTask(this, context)).start();
	}

	public final boolean equals(Object obj) {
		if (obj instanceof AdRequest2) {
			AdRequest2 other = (AdRequest2) obj;
			// A null adId on either side gives false, so a request without an adId is not equal
			// even to itself.
			if (adId != null && other.adId != null) {
				return adId.equals(other.adId);
			}
			return false;
		}
		return false;
	}

	public final int hashCode() {
		// 与 equals 保持一致：仅依据 adId
		return adId != null ? adId.hashCode() : 0;
	}
}
