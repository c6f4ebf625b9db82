/*
 * When the media player finishes, ends playback in the holder's WebView, clears the shared playing
 * flag, then runs the page's completion script.
 */
package com.elrivo.adwoad;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

/**
 * 视频播放完成监听器。
 */
final class VideoCompletionListener3 implements OnCompletionListener {
	private AdWebView holder;

	/**
	 * 构造一个新的 VideoCompletionListener3。
	 * 
	 * @param holder
	 *            广告容器
	 */
	VideoCompletionListener3(AdWebView holder) {
		this.holder = holder;
	}

	public void onCompletion(MediaPlayer mp) {
		BannerWebView.finishVideoPlayback(holder.webView);
		// Static field, so this clears the flag for every user of BannerWebView.
		BannerWebView.videoPlaying = false;

		// 通知播放完毕事件
		if (holder.webView != null) {
			holder.webView.loadUrl("javascript:adwoDoPlayVideoComplete();");
		}
	}
}
