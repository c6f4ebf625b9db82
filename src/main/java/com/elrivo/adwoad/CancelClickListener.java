package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsResult;

/**
 * Listener for canceling a JS confirm.
 */
final class CancelClickListener implements OnClickListener {
    private final JsResult result;

    CancelClickListener(MraidChromeClient host, JsResult result) {
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Answers the JS confirm with false, letting the calling script continue.
        result.cancel();
    }
}
