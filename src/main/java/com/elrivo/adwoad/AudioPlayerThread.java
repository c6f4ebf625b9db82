/*
 * Prepares and starts one MediaPlayer per url on its own thread, because prepare() blocks until
 * the source is loaded; the completion listener decides whether the sound plays again.
 */
package com.elrivo.adwoad;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

final class AudioPlayerThread extends Thread {

	WebViewHandler owner;

	AudioPlayerThread(WebViewHandler handler, String url) {
		owner = handler;
		this.url = url;
	}

	private final String url;
	 

	public final void run() {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The listener is registered before prepare and start, so the end of playback always
			// reaches the repeat logic.
			mediaPlayer
					.setOnCompletionListener(new AudioCompletionListener(this,
							url));
			mediaPlayer.setDataSource(owner.webView.getContext(), Uri.parse(url));
			mediaPlayer.prepare();
			mediaPlayer.start();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			// A source that fails to load lets the player go.
			mediaPlayer.release();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer.release();
		}
	}
	
}
