package com.elrivo.adwoad;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
			HttpURLConnection conn = (HttpURLConnection) new URL(recorder.uploadUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "audio/mp4");
			OutputStream out = conn.getOutputStream();
			InputStream file = new FileInputStream(recorder.outputFile);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = file.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			file.close();
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			answer = bytes.toString("UTF-8");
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
