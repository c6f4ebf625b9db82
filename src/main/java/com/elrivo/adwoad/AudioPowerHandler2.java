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
		case 6:
			if (adWindow.audioRecorder != null) {
				double d = adWindow.audioRecorder.getMaxAmplitude() / 32767.0D;
				adWindow.webView.loadUrl(new StringBuilder(
						"javascript:adwoFetchAudioPower(").append(d).append(
						");").toString());
				adWindow.handler.sendEmptyMessageDelayed(6,
						adWindow.audioPollInterval);
			}
			break;
		}
	}
}
