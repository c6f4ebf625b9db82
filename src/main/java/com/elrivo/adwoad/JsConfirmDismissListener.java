/*
 * Cancels a pending JavaScript confirm or prompt when its dialog is dismissed with back, so the
 * page gets no positive answer.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmDismissListener implements
		DialogInterface.OnCancelListener {
	private final JsResult jsResult;

	JsConfirmDismissListener(AdChromeClient chromeClient,
			JsResult result) {
		this.jsResult = result;
	}

	public final void onCancel(DialogInterface dialog) {
		this.jsResult.cancel();
	}
}
