package com.elrivo.adwoad;

import android.app.Activity;

/**
 * ImageSaveTask3 将图片文件保存到本地，并通知 js 调用。
 */

final class ImageSaveTask3 implements Runnable {
	private final String imageUrl;
	final AdDisplay display;

	/**
	 * 构造一个新的 ImageSaveTask3。
	 *
	 * @param display
	 *            广告容器
	 * @param url
	 *            图片 url
	 */
	ImageSaveTask3(AdDisplay display, String url) {
		this.display = display;
		imageUrl = url;
	}

	/**
	 * The view's context must be an Activity, or the cast throws.
	 */
	public void run() {
		// 保存到本地
		AdFileUtils.saveImage(imageUrl, (Activity) display.webView.getContext(),
				AdConstants.imageDir);
		try {
			// Posted so loadUrl runs on the view's UI thread.
			display.webView.post(new SaveCompleteNotifier2(this));
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

}
