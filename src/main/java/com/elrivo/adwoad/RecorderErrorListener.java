package com.elrivo.adwoad;

import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.util.Log;

/**
 * 监听录音错误回调
 * 
 */
final class RecorderErrorListener implements OnErrorListener {

	private VoiceRecorder voiceRecorder;

	RecorderErrorListener(VoiceRecorder voiceRecorder) {
		this.voiceRecorder = voiceRecorder;
	}

	public void onError(MediaRecorder mr, int what, int extra) {
		Log.i("MediaRecorder", "setOnErrorListener " + what);

		// Any recorder error ends the session and releases the recorder. The page is not notified
		// here.
		voiceRecorder.stopRecording();

	}
}
