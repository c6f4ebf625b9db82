/*
 * Polls the owning view's recorder through Handler messages and hands each reading to the page by
 * calling adwoFetchAudioPower.
 */
package com.elrivo.adwoad;

import android.os.Handler;
import android.os.Message;

final class AudioPowerHandler extends Handler {
    private AdWebView owner;

    AudioPowerHandler(AdWebView adWebView) {
        this.owner = adWebView;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case WebViewHandler.REQUEST_AUDIO_POWER:
                // Each message reposts itself after audioPollInterval ms; once recorder is null
                // nothing is reposted, so the chain stops.
                if (this.owner.recorder != null) {
                    // The amplitude is divided by 32767, so a reading of 16384 is passed as about
                    // 0.5.
                    this.owner.loadUrl("javascript:adwoFetchAudioPower(" + (this.owner.recorder.getMaxAmplitude() / 32767.0d) + ");");
                    this.owner.handler.sendEmptyMessageDelayed(WebViewHandler.REQUEST_AUDIO_POWER, this.owner.audioPollInterval);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
