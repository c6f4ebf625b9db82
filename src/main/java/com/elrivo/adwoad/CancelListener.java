package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.webkit.JsResult;

/**
 * Listener for canceling a JS confirm.
 */
final class CancelListener implements OnCancelListener {
  private final JsResult result;

  CancelListener(MraidChromeClient host, JsResult result) {
    this.result = result;
  }

  public void onCancel(DialogInterface dialog) {
    // A dismissed dialog still answers false, so the page is not left waiting for a result.
    result.cancel();
  }
}
