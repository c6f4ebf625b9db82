package com.elrivo.adwoad;

import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;

final class RecorderInfoListener implements OnInfoListener {

	VoiceRecorder voiceRecorder;

	RecorderInfoListener(VoiceRecorder voiceRecorder) {
		this.voiceRecorder = voiceRecorder;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

		// Only these three codes count as completion. When an upload URL is set, that work runs on
		// a new thread.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
				|| what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
				|| what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {

			if (voiceRecorder.uploadUrl != null) {
				Thread thread = new Thread(
						new RecordCompleteTask(this));
				thread.start();
			} else if (voiceRecorder.webView != null) {
				String json = null;

				voiceRecorder.webView
						.loadUrl("javascript:adwoVoiceRecordComplete(" + json
								+ ");");
			}

		}
		// Runs for every info event, so any info code ends the recording.
		voiceRecorder.stopRecording(); // 停止录音
	}

}
