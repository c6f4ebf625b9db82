package com.elrivo.adwoad;

import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

/**
 * Uploads a finished recording to the recorder's upload url and hands the server's answer to the
 * page's adwoVoiceRecordComplete; null when the upload fails.
 */
final class RecordCompleteTask implements Runnable {
	private final VoiceRecorder recorder;

	RecordCompleteTask(RecorderInfoListener listener) {
		recorder = listener.voiceRecorder;
	}

	public final void run() {
		String answer = null;
		try {
			byte[] recording = Files.readAllBytes(new File(recorder.outputFile).toPath());
			answer = new String(AdConstants.post(recorder.uploadUrl, recording), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String json = answer;
		final WebView webView = recorder.webView;
		if (webView != null) {
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:adwoVoiceRecordComplete(" + json + ");");
				}
			});
		}
	}
}
