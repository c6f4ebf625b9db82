package com.elrivo.adwoad;

import android.media.MediaRecorder;
import android.webkit.WebView;

import java.io.IOException;

/**
 * 录音类，录音完成后调用js回调函数
 */
public final class VoiceRecorder {
	private MediaRecorder recorder;
	private double maxDuration = 0;
	String uploadUrl = null;
	/**
	 * Kept when the constructor receives a null outputFile, so recording then writes nowhere.
	 */
	String outputFile = "/dev/null";
	WebView webView = null;
	int mode = 0; // 语音录制模式

	public VoiceRecorder(double maxDuration, String uploadUrl,
			String outputFile, WebView webView, int mode) {

		this.maxDuration = maxDuration;
		this.uploadUrl = uploadUrl;
		this.webView = webView;
		this.mode = mode;

		if (outputFile != null) {
			this.outputFile = outputFile;
		}

	}

	/**
	 * 开始录音
	 */
	public void startRecording() {
		if (recorder == null) {
			recorder = new MediaRecorder();
		}
		try {
			// MediaRecorder requires this order: source, format, encoder, output, prepare, start.
			// Reordering these calls throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			recorder.setOnErrorListener(new RecorderErrorListener(this));

			recorder.setOnInfoListener(new RecorderInfoListener(this));

			recorder.setOutputFile(this.outputFile); // 输出文件

			// Fractions are dropped before scaling, so 12.7 seconds becomes 12000 ms.
			recorder.setMaxDuration(((int) this.maxDuration) * 1000); // 设置最大录音时间

			recorder.prepare();

		
			recorder.getMaxAmplitude();
			recorder.start();

			
			if (webView != null) {
				// Reached only if start() returned, so the page is not told about a failed start.
				webView.loadUrl("javascript:adwoVoiceStartRecording();");
			}

			recorder.getMaxAmplitude();// 获得录音的声音值

		} catch (RuntimeException e) {

			e.printStackTrace();
			// A failed start (start throws a RuntimeException when the microphone is busy) lets the
			// microphone go, and the next start makes a fresh recorder.
			recorder.release();
			recorder = null;
		} catch (IOException e) {

			e.printStackTrace();
			recorder.release();
			recorder = null;
		}

	}

	/**
	 * 结束录制
	 */
	public void stopRecording() {
		if (recorder != null) {
			// stop throws when no audio was captured yet; the recorder is let go all the same.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.reset();
			recorder.release();
			// Nulling the recorder makes later stop calls do nothing and lets startRecording
			// create a fresh recorder.
			recorder = null;
		}
	}

	/**
	 * 获取当前最大录音数值
	 * 
	 * @return 最大录音数值，未在录音时为0
	 */
	public int getMaxAmplitude() {
		// Returns 0 before any start and after a stop.
		if (recorder != null) {
			return (recorder.getMaxAmplitude());
		} else {
			return 0;
		}
	}

}
