package com.elrivo.adwoad;

import android.content.Context;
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
		MediaPlayer localMediaPlayer = new MediaPlayer();
		try {
			localMediaPlayer.setAudioStreamType(3);
			localMediaPlayer
					.setOnCompletionListener(new AudioCompletionListener(this,
							url));
			Context localContext = owner.webView.getContext();
			Uri localUri = Uri.parse(url);
			localMediaPlayer.setDataSource(localContext, localUri);
			localMediaPlayer.prepare();
			localMediaPlayer.start();
			return;
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
			// A source that fails to load lets the player go.
			localMediaPlayer.release();
			return;
		} catch (IllegalStateException localIllegalStateException) {
			localIllegalStateException.printStackTrace();
			localMediaPlayer.release();
		}
	}
	
}
