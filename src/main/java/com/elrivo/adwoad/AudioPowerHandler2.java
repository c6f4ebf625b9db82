/*
 * Sends the recorder's peak amplitude to the page's adwoFetchAudioPower function and re-posts
 * itself every audioPollInterval milliseconds, stopping once the recorder is cleared or close
 * removes the queued message.
 */
package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;

final class AudioPowerHandler2 extends Handler {
	private FullScreenAdWindow adWindow;

	AudioPowerHandler2(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case WebViewHandler.REQUEST_AUDIO_POWER:
			if (adWindow.audioRecorder != null) {
				// Scaled by 32767, so a peak of 16384 is sent as about 0.5.
				double power = adWindow.audioRecorder.getMaxAmplitude() / 32767.0D;
				adWindow.webView.loadUrl(new StringBuilder(
						"javascript:adwoFetchAudioPower(").append(power).append(
						");").toString());
				adWindow.handler.sendEmptyMessageDelayed(WebViewHandler.REQUEST_AUDIO_POWER,
						adWindow.audioPollInterval);
			}
			break;
		}
	}
}
