/*
 * Neutral-button handler for a JavaScript prompt dialog; cancelling the JsPromptResult makes the
 * page's prompt call return null.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class PromptCancelListener2 implements DialogInterface.OnClickListener {
    private final JsPromptResult result;

    PromptCancelListener2(DialogChromeClient dialogChromeClient, JsPromptResult jsPromptResult) {
        this.result = jsPromptResult;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.result.cancel();
    }
}
