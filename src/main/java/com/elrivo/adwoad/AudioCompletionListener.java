/*
 * Frees each finished player, then either asks the banner's handler for another play of the same
 * url or resets the repeat state.
 */
package com.elrivo.adwoad;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Message;

final class AudioCompletionListener implements OnCompletionListener {
	private final String url;
	private AudioPlayerThread audioThread;

	AudioCompletionListener(AudioPlayerThread audioThread, String url) {
		this.audioThread = audioThread;
		this.url = url;
	}

	public final void onCompletion(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}

		// With repeatCount 3, plays end at currentRepeat 1, 2 and 3, and only the third ends the
		// sequence; dispatchMessage runs PLAY_AUDIO at once on this thread.
		if (audioThread.owner.webView.currentRepeat < audioThread.owner.webView.repeatCount) {
			Message message = audioThread.owner.webView.handler.obtainMessage(WebViewHandler.PLAY_AUDIO);
			message.obj = url;
			audioThread.owner.webView.handler.dispatchMessage(message);
			return;
		} else {
			audioThread.owner.webView.repeatCount = 1;
			audioThread.owner.webView.currentRepeat = 0;
		}
		BannerWebView.audioPlaying = false;
	}
}
