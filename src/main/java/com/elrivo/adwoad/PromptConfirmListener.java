package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/**
 * Listener for confirming a prompt.
 */
final class PromptConfirmListener implements OnClickListener {
  private final JsPromptResult result;
  private final EditText input;

  PromptConfirmListener(MraidChromeClient host, JsPromptResult result,
      EditText input) {
    this.result = result;
    this.input = input;
  }

  public void onClick(DialogInterface dialog, int which) {
    // Sends the field's current text, which may be empty. The default value is sent if the text is
    // untouched.
    result.confirm(input.getText().toString());
  }
}
