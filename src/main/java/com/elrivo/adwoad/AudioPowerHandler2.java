package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;

final class AudioPowerHandler2 extends Handler {
	private FullScreenAdWindow aw;

	AudioPowerHandler2(FullScreenAdWindow adWindow) {
		aw = adWindow;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 6:
			if (aw.audioRecorder != null) {
				double d = aw.audioRecorder.getMaxAmplitude() / 32767.0D;
				aw.webView.loadUrl(new StringBuilder(
						"javascript:adwoFetchAudioPower(").append(d).append(
						");").toString());
				aw.handler.sendEmptyMessageDelayed(6,
						aw.audioPollInterval);
			}
			break;
		}
	}
}
