package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsResult;

/**
 * Listener for confirming a JS confirm
 */
final class ConfirmClickListener implements OnClickListener {
    private final JsResult result;

    ConfirmClickListener(MraidChromeClient host, JsResult result) {
        this.result = result;
    }

    /**
     * Answers the JS confirm with true. The host argument is accepted but not kept.
     */
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
