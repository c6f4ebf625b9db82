/*
 * Cancels a pending JavaScript confirm from the dialog's neutral button, so the page's confirm
 * call returns false.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {
	private final JsResult jsResult;

	JsConfirmCancelListener(AdChromeClient chromeClient,
			JsResult result) {
		this.jsResult = result;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		this.jsResult.cancel();
	}
}
