/*
 * Answers a pending JavaScript prompt with the dialog's text field when its positive button is
 * tapped.
 */
package com.elrivo.adwoad;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class JsPromptOkListener implements DialogInterface.OnClickListener {
	private final JsPromptResult promptResult;
	private final EditText input;

	JsPromptOkListener(AdChromeClient chromeClient,
			JsPromptResult result, EditText text) {
		this.promptResult = result;
		this.input = text;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// The text is read at click time, so edits made while the dialog was open are included.
		this.promptResult.confirm(this.input.getText().toString());
	}
}
