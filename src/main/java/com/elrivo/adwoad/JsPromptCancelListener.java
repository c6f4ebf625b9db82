/*
 * Cancels a pending JavaScript prompt from the dialog's neutral button, so the page's prompt call
 * gets null instead of text.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnClickListener {
	private final JsPromptResult promptResult;

	JsPromptCancelListener(AdChromeClient chromeClient,
			JsPromptResult result) {
		this.promptResult = result;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		this.promptResult.cancel();
	}
}
