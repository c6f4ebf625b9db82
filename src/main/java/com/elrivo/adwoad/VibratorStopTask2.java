/*
 * Stops the given vibrator when there is one and always clears the shared BannerWebView.vibrating
 * flag, even when the vibrator is null.
 */
package com.elrivo.adwoad;

import android.os.Vibrator;

final class VibratorStopTask2
        implements Runnable {

    private final Vibrator vibrator;

    VibratorStopTask2(AdBrowserHolder holder, Vibrator vibrator) {

        this.vibrator = vibrator;
    }

    public final void run() {

        if (vibrator != null)
            vibrator.cancel();

        BannerWebView.vibrating = false;
    }
}
