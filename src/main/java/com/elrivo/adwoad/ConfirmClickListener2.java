/*
 * Positive-button handler for a JavaScript confirm dialog; confirming its JsResult makes the
 * page's confirm call return true.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    private final JsResult result;

    ConfirmClickListener2(DialogChromeClient dialogChromeClient, JsResult jsResult) {
        this.result = jsResult;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.result.confirm();
    }
}
