/*
 * Handles a dialog closed without a button, such as by the back key, by cancelling the pending
 * JavaScript result so the page's call resolves as cancelled.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class CancelListener2 implements DialogInterface.OnCancelListener {
    private final JsResult result;

    CancelListener2(DialogChromeClient dialogChromeClient, JsResult jsResult) {
        this.result = jsResult;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.result.cancel();
    }
}
