/*
 * Positive-button handler for a JavaScript prompt dialog that returns the field's text to the
 * page. The EditText is read at click time, so everything typed before the click is included.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class PromptConfirmListener2 implements DialogInterface.OnClickListener {
    private final EditText inputField;
    private final JsPromptResult result;

    PromptConfirmListener2(DialogChromeClient dialogChromeClient, JsPromptResult jsPromptResult, EditText editText) {
        this.result = jsPromptResult;
        this.inputField = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.result.confirm(this.inputField.getText().toString());
    }
}
