package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsPromptResult;

final class PromptCancelListener implements OnClickListener {
  private final JsPromptResult result;

  PromptCancelListener(MraidChromeClient host, JsPromptResult result) {
    this.result = result;
  }

  public void onClick(DialogInterface dialog, int which) {
    // Cancel makes the script's prompt() call return null instead of text.
    result.cancel();
  }
}
