package com.elrivo.adwoad;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

final class AudioPlayTask2
        implements Runnable {

    private final String url;

    AudioPlayTask2(AdBrowserHolder holder, String url) {

        this.url = url;
    }

    public final void run() {

        // prepare() is synchronous and blocks the running thread while the source loads. Any
        // failure is only logged and lets the player go, and nothing plays.
        MediaPlayer mediaplayer = new MediaPlayer();
        try {

            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setOnCompletionListener(new AudioCompletionListener(this));
            mediaplayer.setDataSource(HawkAdCore.context, Uri.parse(url));
            mediaplayer.prepare();
            mediaplayer.start();

            return;

        } catch (Exception exception) {
            exception.printStackTrace();
            mediaplayer.release();
        }
    }
}
